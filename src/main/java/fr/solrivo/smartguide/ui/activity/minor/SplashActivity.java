package fr.solrivo.smartguide.ui.activity.minor;

import android.os.Bundle;

import fr.solrivo.smartguide.ui.activity.base.BaseActivity;
import fr.solrivo.smartguide.utils.SharedPref;

/**
 * The launcher: opens the introduction on a first launch when the guide has one, else the guide's
 * main action.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPref.init(getApplicationContext());
        if (appStructure.introductionActivity && SharedPref.read("first_launch", true)) {
            startActivitySmartGuide(IntroductionActivity.class, new Bundle(), appSessionIdx);
        } else {
            startActivitySmartGuide(appStructure.action, new Bundle(), appSessionIdx);
        }
        finish();
    }
}
