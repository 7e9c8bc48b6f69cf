package fr.solrivo.smartguide.ui.components.map.listener;

import android.graphics.drawable.Drawable;

/**
 * What a tap on an SMAMapView's callout does, and the icon that tells it can be tapped.
 */
public interface MapCalloutClickListener {
    void onCalloutClick(int id);

    Drawable getCalloutDisclosureDrawable();
}
