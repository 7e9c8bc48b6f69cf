package fr.solrivo.smartguide.ui.fragment;

/**
 * Stand-in: this build has no GPS positioning, so this screen is the guide's tile map (MapFragment).
 */
public class MapGPSFragment extends MapFragment {
}
