/*
 * Builds an Android StateListDrawable step by step: each state call adds a state set with its
 * drawable, and inverse adds the catch-all last and hands the result back. Entries keep their call
 * order, which matters because a StateListDrawable shows the first set that fits the view's state.
 */
package fr.solrivo.smartguide.utils.assets;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds a StateListDrawable: a drawable for each state, then the one for every other state. Each
 * is a Drawable, a colour "#..." or the name of an asset image.
 */
public class SMAStateListDrawable {
    private final SMAAssetManager assetManager;
    /**
     * Filled in call order by state and inverse; returned by inverse.
     */
    private final StateListDrawable drawable = new StateListDrawable();

    SMAStateListDrawable(SMAAssetManager assetManager) {
        this.assetManager = assetManager;
    }

    public SMAStateListDrawable pressed(Object drawable) {
        return state(android.R.attr.state_pressed, drawable);
    }

    public SMAStateListDrawable focused(Object drawable) {
        return state(android.R.attr.state_focused, drawable);
    }

    public SMAStateListDrawable selected(Object drawable) {
        return state(android.R.attr.state_selected, drawable);
    }

    public SMAStateListDrawable checked(Object drawable) {
        return state(android.R.attr.state_checked, drawable);
    }

    /**
     * The empty state set fits any state, so added last it only applies when no earlier entry
     * fits.
     */
    public StateListDrawable inverse(Object drawable) {
        this.drawable.addState(new int[]{}, toDrawable(drawable));
        return this.drawable;
    }

    private SMAStateListDrawable state(int state, Object drawable) {
        this.drawable.addState(new int[]{state}, toDrawable(drawable));
        return this;
    }

    /**
     * Any object that is not a Drawable must be a String, as the cast requires; "#" sends it to a
     * colour, otherwise to an asset image.
     */
    private Drawable toDrawable(Object drawable) {
        if (drawable instanceof Drawable)
            return (Drawable) drawable;
        String name = (String) drawable;
        return name.startsWith("#") ? assetManager.getColorDrawable(name) : assetManager.getDrawable(name);
    }
}
