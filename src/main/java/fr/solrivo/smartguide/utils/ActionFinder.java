package fr.solrivo.smartguide.utils;

/**
 * Turns the short action of a screen ("MapFragment", "ListActivity") into its class's full name.
 */
public class ActionFinder {
    private static final ActionFinder instance = new ActionFinder();
    private static final String[] PACKAGES = {
            "fr.solrivo.smartguide.ui.activity.",
            "fr.solrivo.smartguide.ui.activity.minor.",
            "fr.solrivo.smartguide.ui.fragment."
    };

    public static ActionFinder getInstance() {
        return instance;
    }

    /**
     * @return the full name of the class the action names; a full name, or an action no package
     * holds, as it is
     */
    public String getAction(String action) {
        if (action == null || action.contains("."))
            return action;
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + action).getName();
            } catch (ClassNotFoundException e) {
                // not in this package
            }
        }
        return action;
    }
}
