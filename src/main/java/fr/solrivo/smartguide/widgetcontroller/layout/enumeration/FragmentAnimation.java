package fr.solrivo.smartguide.widgetcontroller.layout.enumeration;

/**
 * How a FragmentContainer shows its next fragment.
 */
public enum FragmentAnimation {
    NULL,
    FLIP
}
