/*
 * Inflates the callout layout into itself and sets its title text.
 */
package fr.solrivo.smartguide.ui.components.panorama;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.solrivo.smartguide.R;

/**
 * A callout over a pin: a title, then the icon R.id.callout_view_image.
 */
public class CalloutView extends LinearLayout {

    public CalloutView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_callout, this);
    }

    /**
     * Looks the title view up in the inflated layout on each call, so it works from construction
     * on.
     */
    public void setText(String text) {
        ((TextView) findViewById(R.id.callout_view_text)).setText(text);
    }
}
