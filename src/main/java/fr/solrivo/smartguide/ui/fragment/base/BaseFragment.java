/*
 * Gives every screen fragment the content, structure and asset manager of the app session its
 * arguments name, and declares the two setup steps each screen implements.
 */
package fr.solrivo.smartguide.ui.fragment.base;

import android.app.Fragment;
import android.os.Bundle;

import fr.solrivo.smartguide.application.AppSession;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.ui.activity.base.BaseActivity;
import fr.solrivo.smartguide.utils.assets.SMAAssetManager;

/**
 * The base of every screen's fragment: the guide of the session its arguments name.
 */
public abstract class BaseFragment extends Fragment {
    protected int appSessionIdx;
    protected AppContent appContent;
    protected AppStructure appStructure;
    protected SMAAssetManager assetManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or without the key, the index stays 0.
        if (getArguments() != null)
            appSessionIdx = getArguments().getInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, 0);
        // Fetched in onCreate, so these fields are ready before onCreateView builds the views.
        AppSession appSession = AppSession.get(getActivity(), appSessionIdx);
        appContent = appSession.appContent;
        appStructure = appSession.appStructure;
        assetManager = appSession.assetManager;
    }

    protected abstract void initContentViews();

    protected abstract void initDesign(String name);

    protected String resourceString(int id) {
        return getString(id);
    }

    /**
     * Passes this fragment's session index on, so the opened screen shows the same guide; the host
     * activity must be a BaseActivity.
     */
    protected void startActivitySmartGuide(Class<?> activity, Bundle bundle) {
        ((BaseActivity) getActivity()).startActivitySmartGuide(activity, bundle, appSessionIdx);
    }
}
