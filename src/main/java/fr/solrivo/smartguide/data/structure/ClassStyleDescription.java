package fr.solrivo.smartguide.data.structure;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The style of the screens of one class, named by its action.
 */
public class ClassStyleDescription implements Serializable {
    public String action;
    public HashMap<String, Object> description = new HashMap<>();

    /**
     * @return the value stored under the key, or null when absent
     */
    public Object getDescription(String key) {
        return description.get(key);
    }

    @Override
    public String toString() {
        return "action = " + action + "\ndescription = " + description + "\n";
    }
}
