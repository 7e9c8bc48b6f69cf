package fr.solrivo.smartguide.ui.fragment;

/**
 * Stand-in: this build has no Mapbox maps, so this screen is the guide's tile map (MapFragment).
 */
public class MapboxFragment extends MapFragment {
}
