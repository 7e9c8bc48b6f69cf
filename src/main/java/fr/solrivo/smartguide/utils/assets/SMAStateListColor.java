package fr.solrivo.smartguide.utils.assets;

import android.content.res.ColorStateList;
import android.graphics.Color;

/**
 * Builds a ColorStateList: the colour of the selected state, then the one of every other state.
 */
public class SMAStateListColor {
    private int selected;

    public SMAStateListColor selected(String color) {
        selected = Color.parseColor(color);
        return this;
    }

    public ColorStateList inverse(String color) {
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{selected, Color.parseColor(color)});
    }
}
