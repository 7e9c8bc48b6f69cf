/*
 * Shows an introduction web page, with a skip button, before the app's main action. onCreate runs
 * initDesign first, which finds the style description by simple class name and then by full name
 * and colours the skip button, and then initContentViews, which loads the page and wires the
 * button; that order matters because initContentViews uses both the style description and
 * skipButton. Skipping, from the button or from a page link containing "skip:", starts the main
 * action and closes this activity. When the style sets the open-once flag to true, it also records
 * in shared preferences that the first launch is over. Back must be pressed twice within two
 * seconds to leave.
 */
package fr.solrivo.smartguide.ui.activity.minor;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.ui.activity.base.BaseActivity;
import fr.solrivo.smartguide.utils.SharedPref;
import fr.solrivo.smartguide.utils.assets.webview.SMAWebView;
import fr.solrivo.smartguide.utils.assets.webview.SMAWebViewListener;

public class IntroductionActivity extends BaseActivity implements SMAWebViewListener {

    /***
     * Variables declaration
     */
    private String TAG = "IntroductionActivity";
    protected SMAWebView webView;
    protected Bundle bundle;
    protected Button skipButton;
    /**
     * Default colours, black button and white text, are used unless the style description
     * overrides them.
     */
    protected String SKIP_BUTTON_COLOR = "#000000";
    protected String SKIP_BUTTON_TEXT_COLOR = "#ffffff";
    /**
     * Stays true for two seconds after a first back press.
     */
    protected boolean pressedBackToExit = false;
    protected ClassStyleDescription classStyleDescription;
    /**
     * This preference key is written as false once the introduction has been skipped with the
     * open-once flag set.
     */
    protected final String SHARED_PREF_FIRST_LAUNCH = "first_launch";

    /***
     * BaseActivity extended
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set content view
        setContentView(R.layout.activity_introduction);
        //init design
        initDesign(getClass().getName());
        //init content views
        initContentViews();
    }

    /***
     * Init config
     */
    protected void initContentViews()
    {
        // When the app structure turns the introduction off, nothing is loaded and the skip
        // button, already coloured, gets no listener.
        if(!appStructure.introductionActivity) {
            Log.i(TAG, "No IntroductionActivity for this app.");
            return;
        }

        //init web view
        webView = findViewById(R.id.webview);

        // The page path comes from the style entry under the introduction_url key; without that
        // entry the web view stays empty.
        if(classStyleDescription != null &&
                classStyleDescription.getDescription(resourceString(R.string.introduction_url)) != null)
            webView.loadPath((String) classStyleDescription.getDescription(resourceString(R.string.introduction_url)), this.assetManager, this);

        if(appStructure.hideSkipButton) {
            skipButton.setVisibility(View.GONE);
        }

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IntroductionActivity.this.startActivitySmartGuide(appStructure.action);
                // The preference is written only when the flag is present and true; the value is
                // cast to Boolean, so it must be stored as one.
                if(classStyleDescription != null &&
                        classStyleDescription.getDescription(resourceString(R.string.open_introduction_once)) != null &&
                        (Boolean)classStyleDescription.getDescription(resourceString(R.string.open_introduction_once))) {
                    SharedPref.init(getApplicationContext());
                    SharedPref.write(SHARED_PREF_FIRST_LAUNCH, false);
                }
            }
        });
    }

    /***
     * Design control
     */
    protected void initDesign(String className) {
        // The simple class name is tried first, and the full name only when that lookup returns
        // null.
        classStyleDescription = appStructure.getClassStyleDescription(IntroductionActivity.this.getClass().getSimpleName());
        if(classStyleDescription == null)
            classStyleDescription = appStructure.getClassStyleDescription(IntroductionActivity.this.getClass().getName());
        if(classStyleDescription != null) {
            if (classStyleDescription.getDescription(resourceString(R.string.skip_button_color)) != null)
                SKIP_BUTTON_COLOR = (String) classStyleDescription.getDescription(resourceString(R.string.skip_button_color));
            if (classStyleDescription.getDescription(resourceString(R.string.skip_button_text_color)) != null)
                SKIP_BUTTON_TEXT_COLOR = (String) classStyleDescription.getDescription(resourceString(R.string.skip_button_text_color));
        }

        skipButton = findViewById(R.id.skip_button);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so style
        // colours must be in a form it accepts, such as "#RRGGBB".
        skipButton.setBackgroundColor(Color.parseColor(SKIP_BUTTON_COLOR));
        skipButton.setTextColor(Color.parseColor(SKIP_BUTTON_TEXT_COLOR));

    }

    /***
     * Activity control
     */
    protected void startActivitySmartGuide(String action) {
        // The main action starts with an empty Bundle and the current session index, and finishing
        // afterwards means Back cannot return to the introduction.
        startActivitySmartGuide(action, new Bundle(), appSessionIdx);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Example: a first press sets the flag and shows a toast; a second press within 2000 ms
        // calls the default handling, and after 2000 ms the posted task clears the flag again.
        if(pressedBackToExit) {
            super.onBackPressed();
        }
        else { // Otherwise, ask user if he wants to leave
            pressedBackToExit = true;
            Toast.makeText(this, getString(R.string.ANDROID_DOUBLE_TAP_TO_LEAVE), Toast.LENGTH_SHORT).show();
            //reinit pressedBackToExit to false 2sec later
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pressedBackToExit = false;
                }
            }, 2000);
        }
    }

    /***
     * SMAWebView
     */
    @Override
    public void onUrlCall(String s) {
        Log.d(TAG, s);
        // Checks run in order, so a URL containing both "youtube" and "skip:" opens in an external
        // viewer; any URL matching neither is also handed to ACTION_VIEW.
        if(s.contains("youtube")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
            startActivity(intent);
        }
        else if(s.contains("skip:")) {
            startActivitySmartGuide(appStructure.action);
            if(classStyleDescription != null &&
                    classStyleDescription.getDescription(resourceString(R.string.open_introduction_once)) != null &&
                    (Boolean)classStyleDescription.getDescription(resourceString(R.string.open_introduction_once))) {
                SharedPref.init(getApplicationContext());
                SharedPref.write(SHARED_PREF_FIRST_LAUNCH, false);
            }
        }
        else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
            startActivity(intent);
        }
    }

    /**
     * Load progress is ignored; no progress indicator is updated.
     */
    @Override
    public void onUrlLoadProgress(int progress, int max) {
    }
}
