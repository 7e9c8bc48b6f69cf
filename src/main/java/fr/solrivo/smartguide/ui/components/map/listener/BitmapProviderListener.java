package fr.solrivo.smartguide.ui.components.map.listener;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Gives an SMAMapView the images it names: tiles and callout icons.
 */
public interface BitmapProviderListener {
    Drawable getDrawable(String name, Context context);
}
