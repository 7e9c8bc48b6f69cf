/*
 * Data for one list row: the layout to inflate, fixed fields for id, title, subtitle and image,
 * and a key-value map for anything else the row's listener reads.
 */
package fr.solrivo.smartguide.ui.components.list;

import java.util.HashMap;

/**
 * The data of one row of an SMAListView, and the layout it is inflated from.
 */
public class SMADataView {
    /**
     * A layout resource id; SMAListView uses it as the view type and inflates it.
     */
    public int resourceViewIdx;
    private final HashMap<String, Object> values = new HashMap<>();
    private String image;
    private int id;
    private String title;
    private String subtitle;

    public SMADataView(int resourceViewIdx) {
        this.resourceViewIdx = resourceViewIdx;
    }

    /**
     * Putting an existing key replaces its value; get returns null for a key never set.
     */
    public void set(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
