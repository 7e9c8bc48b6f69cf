/*
 * Shows a POI as long text. The layout is inflated, then the base class's initDesign, called with
 * the fully qualified class name, and initContentViews do the rest. Landscape turns are answered
 * by asking for portrait, and the view reference is cleared when the view is destroyed.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.ui.fragment.base.POIBaseFragment;

public class POILongTextFragment extends POIBaseFragment {

    public static POILongTextFragment newInstance() {
        return new POILongTextFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_poi_long_text, container, false);

        initDesign(this.getClass().getName());
        initContentViews();

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference means the fragment no longer holds the old view hierarchy;
        // onCreateView assigns it again on recreation.
        view = null;
    }
}
