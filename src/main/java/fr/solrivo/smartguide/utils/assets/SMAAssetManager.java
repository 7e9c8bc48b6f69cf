package fr.solrivo.smartguide.utils.assets;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The guide's files, read from the app's assets.
 */
public class SMAAssetManager {
    private final Context context;

    public SMAAssetManager(Context context) {
        this.context = context;
    }

    /**
     * @return the image of that asset; one without a bitmap when the asset is missing
     */
    public SMADrawable getDrawable(String name) {
        try (InputStream in = getInputStream(name)) {
            return new SMADrawable(context.getResources(), in == null ? null : BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            return new SMADrawable(context.getResources(), null);
        }
    }

    public ColorDrawable getColorDrawable(String color) {
        return new ColorDrawable(Color.parseColor(color));
    }

    /**
     * @return the asset's stream, or null when absent
     */
    public InputStream getInputStream(String name) {
        if (name == null)
            return null;
        try {
            return context.getAssets().open(name);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @return whether the assets hold that file
     */
    public boolean exists(String name) {
        try (InputStream in = getInputStream(name)) {
            return in != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @return the asset's text, or null when absent
     */
    public String getString(String name) {
        try (InputStream in = getInputStream(name)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @return the font of that asset, or null when absent or empty
     */
    public Typeface getTypeFace(String name) {
        if (name == null || name.isEmpty())
            return null;
        try {
            return Typeface.createFromAsset(context.getAssets(), name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public SMAStateListDrawable getStateListDrawable() {
        return new SMAStateListDrawable(this);
    }

    public SMAStateListColor getStateListColor() {
        return new SMAStateListColor();
    }
}
