package fr.solrivo.smartguide.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.ui.fragment.base.POIBaseFragment;

/**
 * Full-screen POI screen: the POI's photo fills it; only the layout differs, and it may turn.
 */
public class POIFullScreenFragment extends POIBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_poi_full_screen, container, false);
        initDesign(this.getClass().getName());
        initContentViews();
        return view;
    }
}
