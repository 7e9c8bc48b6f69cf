package fr.solrivo.smartguide.data.structure;

import android.content.Context;

import fr.solrivo.smartguide.R;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One screen of the guide: its action (the class that shows it) and its description, whose keys
 * are the values of the string resources of the same name.
 */
public class ViewControllerDescription implements Serializable {
    public int idx;
    public String action;
    public HashMap<String, Object> description = new HashMap<>();

    public int getIdx() {
        return idx;
    }

    public String getAction() {
        return action;
    }

    /**
     * @return the value stored under the key, or null when absent
     */
    public Object getDescription(String key) {
        return description.get(key);
    }

    public String getTitle(Context context) {
        return (String) getDescription(context.getString(R.string.default_title));
    }

    public String getTabTitle(Context context) {
        return (String) getDescription(context.getString(R.string.tab_title));
    }

    public String getIconFile(Context context) {
        return (String) getDescription(context.getString(R.string.tab_icon));
    }

    public String getSelectedIconFile(Context context) {
        return (String) getDescription(context.getString(R.string.tab_icon_selected));
    }

    /**
     * @return the view controller whose idx the description names as its right action, or null
     */
    public ViewControllerDescription getRightActionViewController(Context context, AppStructure appStructure) {
        Object idx = getDescription(context.getString(R.string.right_action_idx));
        return idx == null ? null : appStructure.getViewControllerDescription((Integer) idx);
    }

    @Override
    public String toString() {
        return "idx = " + idx + "\naction = " + action + "\ndescription = " + description + "\n";
    }
}
