package fr.solrivo.smartguide.ui.components.tab;

/**
 * How a tab shows its icon and title: VERTICAL puts the icon over the title.
 */
public enum SMATabMode {
    VERTICAL
}
