package fr.solrivo.smartguide.widgetcontroller.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import fr.solrivo.smartguide.utils.assets.SMAAssetManager;
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle;

import java.util.Collections;
import java.util.List;

/**
 * The nav bar's title, switched with the page shown. The colours and font are read when a title
 * is shown; the drop-down ones are kept for a drop-down of titles.
 */
public class SwitchTitleView extends TextView {
    public String TITLE_SWITCH_TEXT_COLOR = "#000000";
    public String TITLE_SWITCH_TEXT_FONT = "";
    public String DROP_DOWN_TITLE_COLOR = "#000000";
    public String BACKGROUND_DROPDOWN_COLOR = "#FFFFFF";
    public String DROP_DOWN_COLOR_DIVIDER = "#CCCCCC";
    public String DROP_DOWN_COLOR_VALIDATE = "#000000";
    public String COLOR_SPINNER_ON_OFF = "#000000";
    protected SMAAssetManager assetManager;

    public SwitchTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initData(String title, SMAAssetManager assetManager) {
        initData(Collections.singletonList(new DataTitle(title, 0, 0)), assetManager);
    }

    /**
     * Shows the first title.
     */
    public void initData(List<DataTitle> titles, SMAAssetManager assetManager) {
        this.assetManager = assetManager;
        if (!titles.isEmpty())
            setTitle(titles.get(0));
    }

    public void setTitle(DataTitle title) {
        setText(title.title);
        setTextColor(Color.parseColor(TITLE_SWITCH_TEXT_COLOR));
        Typeface typeface = assetManager.getTypeFace(TITLE_SWITCH_TEXT_FONT);
        if (typeface != null)
            setTypeface(typeface);
    }
}
