/*
 * Shows a POI's title and its long text rendered from HTML, both taken from intent extras, under a
 * back nav bar.
 */
package fr.solrivo.smartguide.ui.activity.minor;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.ui.activity.base.BaseActivity;

/**
 * The transcript of a POI: its title and long text, under a back nav bar.
 */
public class LongTextActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the init calls, because they find their views in this layout.
        setContentView(R.layout.activity_long_text);
        initBackNavBar();
        initDesignNavBar();
        // Not null-checked, unlike initDesignNavBar, so this layout must contain the title view.
        switchTitleView.initData(getIntent().getStringExtra(InitConfig.INTENT_EXTRA_TITLE), assetManager);
        ((TextView) findViewById(R.id.long_text)).setText(Html.fromHtml(getIntent().getStringExtra(InitConfig.INTENT_EXTRA_TEMPLATE_HTML), Html.FROM_HTML_MODE_LEGACY));
    }
}
