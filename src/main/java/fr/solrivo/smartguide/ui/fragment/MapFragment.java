/*
 * Builds a tiled map screen for one tour from a view controller description passed in the fragment
 * arguments. It resolves the tour, its map and the map's image media, sets up an SMAMapView with
 * image levels, scale limits and a fill mode, and then places pins either for every POI of the
 * tour or for one POI whose callout opens at once. onCreateView inflates the layout and calls
 * initDesign before initContentViews, because initDesign may overwrite BACKGROUND and the static
 * callout style fields of SMAMapView before the map is built. Pins use longitude/latitude when the
 * map has exactly three calibration points and otherwise use x/y fractions in a 0..1 box.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qozix.tileview.widgets.ZoomPanLayout;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.Map;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.components.map.SMAMapView;
import fr.solrivo.smartguide.ui.components.map.listener.BitmapProviderListener;
import fr.solrivo.smartguide.ui.components.map.listener.MapCalloutClickListener;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;

import java.util.List;

/**
 * Map view fragment
 *
 */
public class MapFragment extends BaseFragment {

    /**
     * Root of the inflated layout. Both init methods look up their child views in it, so it must
     * be set before either runs.
     */
    protected View view;
    protected RelativeLayout background;

    // Background color
    protected String BACKGROUND = "#FFFFFF";
    private String TAG = "MapFragment";

    // View controller application view
    protected ViewControllerDescription viewController;

    // Current tour
    public Tour currentTour;

    // Current map
    protected Map map;

    // Current map media
    protected Media mediaMap;

    // SMAMapView
    protected SMAMapView mapView;

    // Tour idx
    public int tourIdx;

    // Calibration points
    protected List<Map.CalibrationPoint> calibrationPoints;

    // Density
    int density;

    /**
     * Returns an instance with no arguments. The caller must set arguments holding the view
     * controller before the view is created; otherwise viewController stays null and
     * initContentViews only sets the background colour.
     */
    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_map_view, container, false);
        // initDesign must run first so that a media_bkg value from the view controller is already
        // in BACKGROUND when initContentViews parses it.
        initDesign(getClass().getSimpleName());
        initContentViews();
        return view;
    }

    @Override
    protected void initContentViews() {
        // Get view controller
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            viewController = (ViewControllerDescription) arguments.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        // Set background
        background = view.findViewById(R.id.map_background);
        // Color.parseColor throws IllegalArgumentException when BACKGROUND is not a colour string
        // such as the default "#FFFFFF".
        background.setBackgroundColor(Color.parseColor(BACKGROUND));

        if (viewController != null) {
            // Tours
            tourIdx = (int) viewController.getDescription(resourceString(R.string.map_tour));
            // The map_tour entry is unboxed to int, so it must be present. The tour's map_idx then
            // selects the map, and the map's media_role selects the image media.
            currentTour = appContent.getTour(tourIdx);

            // Map
            map = appContent.getMap(currentTour.map_idx);

            // Media map
            mediaMap = appContent.getMedia(map.media_role.media_idx);

            // Buckets the screen density into a scale for pin and disclosure drawables: below 2
            // gives 1, exactly 2 gives 3, and above 2 gives 5. For example 1.5 gives 1 and 3.0
            // gives 5. The local float shadows the int field, so the result is written through
            // this.density.
            float density = Utils.getDp(getActivity());
            if (density < 2) {
                this.density = 1;
            } else if (density == 2) {
                this.density = 3;
            } else {
                this.density = 5;
            }
            mapView = view.findViewById(R.id.map);
            // The map is sized to the full pixel width and height of the media image. Tile bitmaps
            // are loaded by name through assetManager, and callout taps and the disclosure icon go
            // to the second listener.
            mapView.init(mediaMap.full_width, mediaMap.full_height, new BitmapProviderListener() {
                @Override
                public Drawable getDrawable(String name, Context context) {
                    return assetManager.getDrawable(name);
                }
            }, new MapCalloutClickListener() {
                @Override
                public void onCalloutClick(int id) {
                    // Only open the POI when the map is not restricted to a single POI
                    if (viewController.getDescription(resourceString(R.string.poi_poi_idx)) == null) {
                        Bundle bundle = new Bundle();
                        // The callout id is looked up as a POI index. When getPOI returns null,
                        // the tap does nothing.
                        POI poi = appContent.getPOI(id);
                        if (poi != null) {
                            RestrictedTourPOI rtp = new RestrictedTourPOI(poi, tourIdx);
                            // Builds a POI view controller for the tapped POI in the context of
                            // this tour and opens it in BackNavBarActivity with the Back button
                            // bar.
                            bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(getActivity(), rtp.title, rtp.player_type, rtp.tour_idx, rtp.idx, true));
                            startActivitySmartGuide(BackNavBarActivity.class, bundle);
                        }
                    }
                }

                @Override
                public Drawable getCalloutDisclosureDrawable() {
                    // MapFragment.this is needed because a plain this here would be the listener.
                    // The icon uses the same density bucket as the pins.
                    return assetManager.getDrawable("map_disclosure.png").density(MapFragment.this.density);
                }
            });


            // Verify if contains .png extension file
            if (assetManager.exists(mediaMap.filename + "_100_01.png")) {
                // The extension for all detail levels is chosen by probing one tile. For media
                // filename "plan", if "plan_100_01.png" exists the levels use ".png", otherwise
                // ".jpg".
                mapView.addDetailLevels(mediaMap.filename, ".png");
            } else {
                mapView.addDetailLevels(mediaMap.filename, ".jpg");
            }
            mapView.setScaleLimits(0f, 3f);

            if (viewController != null) {
                if (viewController.getDescription(resourceString(R.string.map_fill_mode)) != null) {
                    int fillMode = (int) viewController.getDescription(resourceString(R.string.map_fill_mode));
                    // Fill mode 0 selects FIT and 1 selects FILL. A missing entry or any other
                    // value leaves the layout's current minimum scale mode.
                    if (fillMode == 0) {
                        mapView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FIT);
                    } else if (fillMode == 1) {
                        mapView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FILL);
                    }
                }
            } else {
                mapView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FIT);
            }


            // Requests the lowest scale so that the map opens zoomed out as far as the scale
            // limits and minimum scale mode allow.
            mapView.setScale(0);

            // The number of calibration points decides the coordinate system for every pin placed
            // below.
            calibrationPoints = map.getCalibrationPoints();

            // No single POI given: show all POIs of the tour
            if (viewController.getDescription(resourceString(R.string.poi_poi_idx)) == null) {
                // Calibration points ( tour publish mutlti pois)
                POI poi;
                // Exactly three points switch to geographic bounds. The first and third points are
                // passed as opposite corners in (lng, lat) order, and the second is not read here.
                if (calibrationPoints != null && calibrationPoints.size() == 3) {

                    Map.CalibrationPoint cp1 = calibrationPoints.get(0);

                    Map.CalibrationPoint cp2 = calibrationPoints.get(2);

                    mapView.defineBounds(cp1.lng, cp1.lat, cp2.lng, cp2.lat);

                    // Each index in pois_idx must resolve to a POI, because the result is
                    // dereferenced without a check. A POI without a map point for this tour's map
                    // gets no pin.
                    for (int idxPOI : currentTour.pois_idx) {
                        poi = appContent.getPOI(idxPOI);
                        Map.MapPoint mp = poi.mapPoint(currentTour.map_idx);
                        if (mp != null) {
                            // A pin media index of 0 uses the default map_pin.png. Any other value
                            // names an asset, for example 7 gives "xhdpi/media7.png".
                            if (mp.pin_media_idx == 0) {
                                mapView.addPin(mp.map_lng, mp.map_lat, assetManager.getDrawable("map_pin.png").density(this.density), poi.getTitleCartel(), poi.idx);
                            } else {
                                mapView.addPin(mp.map_lng, mp.map_lat, assetManager.getDrawable("xhdpi/media" + mp.pin_media_idx + ".png").density(this.density), poi.getTitleCartel(), poi.idx);
                            }
                        }
                    }

                } else {
                    // Without three calibration points, the bounds are the unit square, so map_x
                    // and map_y are fractions of the image. For example (0.5, 0.5) places the pin
                    // at the centre.
                    mapView.defineBounds(0, 0, 1, 1);

                    for (int idxPOI : currentTour.pois_idx) {
                        poi = appContent.getPOI(idxPOI);
                        Map.MapPoint mp = poi.mapPoint(currentTour.map_idx);
                        if (mp != null) {
                            if (mp.pin_media_idx == 0) {
                                mapView.addPin(mp.map_x, mp.map_y, assetManager.getDrawable("map_pin.png").density(this.density), poi.getTitleCartel(), poi.idx);
                            } else {
                                mapView.addPin(mp.map_x, mp.map_y, assetManager.getDrawable("xhdpi/media" + mp.pin_media_idx + ".png").density(this.density), poi.getTitleCartel(), poi.idx);
                            }

                        }
                    }
                }
            } else {
                // Calibration points ( tour publish mono POI, poi integrated map view )
                POI poi;
                if (calibrationPoints != null && calibrationPoints.size() == 3) {

                    Map.CalibrationPoint cp1 = calibrationPoints.get(0);

                    Map.CalibrationPoint cp2 = calibrationPoints.get(2);

                    mapView.defineBounds(cp1.lng, cp1.lat, cp2.lng, cp2.lat);

                    // The poi_poi_idx entry names the single POI to show. Its presence is also
                    // what stops callout taps from opening a POI screen.
                    poi = appContent.getPOI((int) viewController.getDescription(getString(R.string.poi_poi_idx)));

                    Map.MapPoint mp = poi.mapPoint(currentTour.map_idx);
                    // A POI with no map point for this tour's map gets no pin and no callout.
                    if (mp == null) {
                        return;
                    }
                    // The same coordinates are used for the pin and the posted callout, so the
                    // callout opens exactly over the pin.
                    double[] coords = new double[]{mp.map_lng, mp.map_lat};

                    // Unlike the multi-POI branches, the pin is labelled with poi.title, while the
                    // callout text uses getTitleCartel.
                    if (mp.pin_media_idx == 0) {
                        mapView.addPin(coords[0], coords[1], assetManager.getDrawable("map_pin.png").density(this.density), poi.title, poi.idx);
                    } else {
                        mapView.addPin(coords[0], coords[1], assetManager.getDrawable("xhdpi/media" + mp.pin_media_idx + ".png").density(this.density), poi.title, poi.idx);
                    }

                    // Callout
                    mapView.post(() -> mapView.showCallout((int) viewController.getDescription(getString(R.string.poi_poi_idx)), view.getContext(), coords, poi.getTitleCartel(), false));


                } else {
                    // Uses the same unit-square bounds as the multi-POI fallback, so the single
                    // pin is placed by its x/y fractions.
                    mapView.defineBounds(0, 0, 1, 1);

                    poi = appContent.getPOI((int) viewController.getDescription(getString(R.string.poi_poi_idx)));

                    Map.MapPoint mp = poi.mapPoint(currentTour.map_idx);
                    // This early return is the last step of the method, so it only skips the pin
                    // and the callout.
                    if (mp == null) {
                        return;
                    }
                    double[] coords = new double[]{mp.map_x, mp.map_y};
                    // Picks the drawable with the same rule as the other branches: 0 gives
                    // map_pin.png, otherwise "xhdpi/media<index>.png". The callout below is posted
                    // to the view's queue so it runs after the current UI work.
                    mapView.addPin(coords[0], coords[1], assetManager.getDrawable(mp.pin_media_idx == 0 ? "map_pin.png" : "xhdpi/media" + mp.pin_media_idx + ".png").density(this.density), poi.title, poi.idx);
                    // Callout
                    mapView.post(() -> mapView.showCallout((int) viewController.getDescription(getString(R.string.poi_poi_idx)), view.getContext(), coords, poi.getTitleCartel(), false));


                }
            }

        }
    }

    /**
     * Style lookup tries the given simple class name first and then the fully qualified class
     * name. Class-style values are written first and view-controller values after them, so
     * view-controller values win. The targets are static SMAMapView fields, so they keep their
     * values for later map views until they are overwritten.
     */
    @Override
    protected void initDesign(String viewName) {

        // Verifies if there are class styles
        ClassStyleDescription csd = appStructure.getClassStyleDescription(viewName);
        if (csd == null) {
            csd = appStructure.getClassStyleDescription(this.getClass().getName());
        }

        if (csd != null) {
            // Background
            if (csd.getDescription(resourceString(R.string.map_color_callout_bkg)) != null) {
                SMAMapView.BACKGROUND_MAP_CALLOUT = (String) csd.getDescription(resourceString(R.string.map_color_callout_bkg));
            }
            // Text
            if (csd.getDescription(resourceString(R.string.map_color_callout_text)) != null) {
                SMAMapView.COLOR_MAP_CALLOUT_TEXT = (String) csd.getDescription(resourceString(R.string.map_color_callout_text));
            }
            // File
            if (csd.getDescription(resourceString(R.string.map_file_callout_disclosure)) != null) {
                SMAMapView.FILE_MAP_CALLOUT_DISCLOSURE = (String) csd.getDescription(resourceString(R.string.map_file_callout_disclosure));
            }
        }

        // Get view controller
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            viewController = (ViewControllerDescription) arguments.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        if (viewController != null) {
            // initDesign runs before initContentViews, so the map view is looked up here if it is
            // still unset.
            if (mapView == null) {
                mapView = view.findViewById(R.id.map);
            }
            // Overrides the default white background, which initContentViews then parses and
            // applies.
            if (viewController.getDescription(resourceString(R.string.media_bkg)) != null) {
                BACKGROUND = (String) viewController.getDescription(resourceString(R.string.media_bkg));
            }

            // Background
            if (viewController.getDescription(resourceString(R.string.map_color_callout_bkg)) != null) {
                SMAMapView.BACKGROUND_MAP_CALLOUT = (String) viewController.getDescription(resourceString(R.string.map_color_callout_bkg));
            }
            // Text
            if (viewController.getDescription(resourceString(R.string.map_color_callout_text)) != null) {
                SMAMapView.COLOR_MAP_CALLOUT_TEXT = (String) viewController.getDescription(resourceString(R.string.map_color_callout_text));
            }
            // File
            if (viewController.getDescription(resourceString(R.string.map_file_callout_disclosure)) != null) {
                SMAMapView.FILE_MAP_CALLOUT_DISCLOSURE = (String) viewController.getDescription(resourceString(R.string.map_file_callout_disclosure));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Whenever a change reports landscape orientation, the activity is asked to go back to
        // portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
