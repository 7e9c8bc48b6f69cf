/*
 * Builds custom tabs for a pager. The chained setters store titles, icons, colours, text size and
 * typeface, then create() links the pager and replaces each tab's view with an icon above its
 * title. All setters must run before create(), which reads the stored lists by tab position.
 */
package fr.solrivo.smartguide.ui.components.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Tabs of a pager, each with its icon and title, set up by chained calls then create().
 */
public class SMATabLayout extends TabLayout {
    protected List<String> titles;
    protected List<Drawable> icons;
    /**
     * Gives the title colour for each tab state, so a selected tab's title can differ from the
     * others.
     */
    protected ColorStateList stateListColorTitle;
    /**
     * Its adapter decides how many tabs create() makes.
     */
    protected ViewPager viewPager;
    /**
     * Passed to TextView.setTextSize, so read as scaled pixels; left unset it is 0.
     */
    protected int textSize;
    protected Typeface typeFace;

    public SMATabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SMATabLayout titles(List<String> titles) {
        this.titles = titles;
        return this;
    }

    public SMATabLayout icons(List<Drawable> icons) {
        this.icons = icons;
        return this;
    }

    public SMATabLayout stateListColorTitle(ColorStateList stateListColorTitle) {
        this.stateListColorTitle = stateListColorTitle;
        return this;
    }

    public SMATabLayout viewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        return this;
    }

    public SMATabLayout textSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public SMATabLayout typeFace(Typeface typeFace) {
        this.typeFace = typeFace;
        return this;
    }

    /**
     * Makes a tab per page of the pager, in VERTICAL mode the icon over the title.
     */
    public void create(SMATabMode mode) {
        // Makes one tab per adapter page; icons and titles need at least that many entries, or
        // get(i) throws.
        setupWithViewPager(viewPager);
        for (int i = 0; i < getTabCount(); i++) {
            LinearLayout tabView = new LinearLayout(getContext());
            tabView.setOrientation(LinearLayout.VERTICAL);
            tabView.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(icons.get(i));
            tabView.addView(icon);
            TextView title = new TextView(getContext());
            title.setText(titles.get(i));
            title.setTextColor(stateListColorTitle);
            title.setTextSize(textSize);
            // With no typeface set, the title keeps its default one.
            if (typeFace != null)
                title.setTypeface(typeFace);
            tabView.addView(title);
            getTabAt(i).setCustomView(tabView);
        }
    }
}
