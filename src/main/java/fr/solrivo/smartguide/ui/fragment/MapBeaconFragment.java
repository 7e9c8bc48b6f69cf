package fr.solrivo.smartguide.ui.fragment;

/**
 * Stand-in: this build has no beacon positioning, so this screen is the guide's tile map (MapFragment).
 */
public class MapBeaconFragment extends MapFragment {
}
