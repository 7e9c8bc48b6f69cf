package fr.solrivo.smartguide.widgetcontroller.text.dataview;

/**
 * A title of the nav bar, with the position of its page and of its switcher.
 */
public class DataTitle {
    public String title;
    public int position;
    public int switcherPosition;

    public DataTitle(String title, int position, int switcherPosition) {
        this.title = title;
        this.position = position;
        this.switcherPosition = switcherPosition;
    }
}
