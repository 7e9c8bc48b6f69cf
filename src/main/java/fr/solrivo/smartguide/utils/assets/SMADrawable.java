package fr.solrivo.smartguide.utils.assets;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The image of an asset.
 */
public class SMADrawable extends BitmapDrawable {
    private int density = 1;

    public SMADrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    public SMADrawable alpha(int alpha) {
        setAlpha(alpha);
        return this;
    }

    /**
     * Declares the image as drawn for a screen of that many times the density: it shows that many
     * times smaller.
     */
    public SMADrawable density(int density) {
        this.density = density;
        return this;
    }

    @Override
    public int getIntrinsicWidth() {
        return super.getIntrinsicWidth() / density;
    }

    @Override
    public int getIntrinsicHeight() {
        return super.getIntrinsicHeight() / density;
    }
}
