/*
 * Shows a POI as short text, using this fragment's own layout. Styling and content come from the
 * base class's initDesign and initContentViews. Landscape turns are answered by asking for
 * portrait, and the view reference is cleared in onDestroyView.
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

public class POIShortTextFragment extends POIBaseFragment {

    private final String CURRENT_TIME = "currentTime";
    private final String TOTAL_TIME = "totalTime";

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public POIShortTextFragment() {
        // Required empty constructor
    }

    public static POIShortTextFragment newInstance() {
        return new POIShortTextFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_poi_short_text, container, false);

        initDesign(this.getClass().getName());
        // On configure les éléments contenus dans la view ici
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
        // Clearing the reference stops the fragment from holding the destroyed view hierarchy
        // until onCreateView inflates a new one.
        view = null;
    }
}
