/*
 * Holds an application's parsed layout description: display settings, the ordered idx list of view
 * controllers, and the lists of view-controller and class-style descriptions. Its lookups walk
 * those lists linearly: one returns the first style with a matching action, one the first view
 * controller with a given idx, and one every view controller sharing an action.
 */
package fr.solrivo.smartguide.data.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppStructure implements Serializable {
    private String TAG = "AppStructure";
    public int schemaVersion;
    public String title;
    public String action;
    public boolean introductionActivity;
    public boolean favoritesEnabled;
    /**
     * Read by PagerTabActivity as 0 for user-chosen rotation, 1 for portrait and any other value
     * for landscape.
     */
    public int orientation;
    public boolean hideSkipButton;
    /**
     * Idx values in display order; PagerTabActivity maps each one to a description through
     * getViewControllerDescription, so every entry needs a description with that idx.
     */
    public List<Integer> viewControllers;
    public List<ViewControllerDescription> viewControllerDescriptions;
    public List<ClassStyleDescription> classStyleDescriptions;
    public String backgroundSplash;

    /**
     * Cette function permet de récupérer la description de la classe
     *
     * @param action: Action pour la classe de style souhaitée
     * @return ClassStyleDescription associé à l'action
     */
    public ClassStyleDescription getClassStyleDescription(String action) {
        // First match wins, so a duplicate action later in the list is never returned, and no
        // match gives null; the list must be non-null, as iterating null throws.
        for (ClassStyleDescription classStyleDescription : classStyleDescriptions) {
            // equals is called on the stored action, so a null argument simply never matches.
            if (classStyleDescription.action.equals(action))
                return classStyleDescription;
        }
        return null;
    }

    public ViewControllerDescription getViewControllerDescription(int viewControllerIdx) {
        for (ViewControllerDescription viewControllerDescription : viewControllerDescriptions) {
            if (viewControllerDescription.idx == viewControllerIdx)
                return viewControllerDescription;
        }
        return null;
    }

    public List<ViewControllerDescription> searchForViewControllerList(String action) {
        // A new list that shadows the field, so the result is empty rather than null when nothing
        // matches.
        List<ViewControllerDescription> viewControllerDescriptions = new ArrayList<>();
        for (ViewControllerDescription viewControllerDescription : this.viewControllerDescriptions) {
            if (viewControllerDescription.action.equals(action))
                viewControllerDescriptions.add(viewControllerDescription);
        }
        return viewControllerDescriptions;
    }

    @Override
    public String toString() {
        String info = "";
        info += "schemaVersion = " + schemaVersion + "\n" +
                "title = " + title + "\n" +
                "action = " + action + "\n" +
                "viewControllers = " + viewControllers + "\n" +
                "backgroundSplash = " + backgroundSplash + "\n";
        info += "======== DESCRIPTION =========\n";
        for (ViewControllerDescription viewControllerDescription : viewControllerDescriptions) {
            info += viewControllerDescription.toString();
        }
        info += "======== CLASS STYLE DESCRIPTION ========\n";
        for (ClassStyleDescription classStyleDescription : classStyleDescriptions) {
            info += classStyleDescription.toString();
        }
        return info;
    }
}
