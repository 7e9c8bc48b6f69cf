/*
 * Builds a POI page by filling an HTML template from the assets with the POI's texts, audio and
 * image file names, and with CSS display values that show or hide the slideshow, map, transcript,
 * video and related-POI sections. It then loads the page into the web view and exposes a
 * JavaScript bridge named "App". The POI comes from the arguments, either directly or rebuilt from
 * a view controller's tour and POI indexes. Links pressed in the page come back through onUrlCall,
 * which routes each URL by pattern to a video, map, slideshow, related-POI, transcript, other-POI,
 * external-browser or in-app web screen. onCreateView inflates the layout before initContentViews
 * and initDesign run, because both look up children of that view.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.Map;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.activity.minor.LongTextActivity;
import fr.solrivo.smartguide.ui.activity.minor.MediaPagerActivity;
import fr.solrivo.smartguide.ui.fragment.base.POIBaseFragment;
import fr.solrivo.smartguide.utils.AnalyticsUtils;
import fr.solrivo.smartguide.utils.JavascriptInterface;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.assets.webview.SMAWebView;
import fr.solrivo.smartguide.utils.assets.webview.SMAWebViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Webview fragment
 */
public class POIWebViewFragment extends POIBaseFragment implements SMAWebViewListener {

    /**
     * Web view that shows the filled template; it is only assigned when a template file is found,
     * so it stays unset otherwise.
     */
    protected SMAWebView webController;

    private String TAG = "POIWebviewFragment";

    /**
     * Creates a new POIWebViewFragment.
     *
     * @return A new POIWebViewFragment.
     */
    public static POIWebViewFragment newInstance() {
        // No arguments are set here; the caller must attach a bundle, or initContentViews reads no
        // POI from it.
        return new POIWebViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_poi_webview, container, false);
        // Content comes before design: initContentViews builds the page and the audio, then
        // initDesign styles the audio bar of the same inflated view.
        initContentViews();
        initDesign(this.getClass().getSimpleName());

        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initContentViews() {
        // A RestrictedTourPOI passed directly takes priority; the view controller is read only
        // when none was given.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            restrictedTourPOI = (RestrictedTourPOI)bundle.getSerializable(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI);
            if (restrictedTourPOI == null) {
                // Load into viewcontroller view
                viewController = (ViewControllerDescription)bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);

                // Both descriptions must be present and hold integers, since they are cast
                // straight to int.
                int tour_idx = (int)viewController.getDescription(resourceString(R.string.poi_tour_idx));
                int poi_idx = (int)viewController.getDescription(resourceString(R.string.poi_poi_idx));

                POI poi = appContent.getPOI(poi_idx);
                restrictedTourPOI = new RestrictedTourPOI(poi, tour_idx);
            }
        }

        if (restrictedTourPOI != null) {
            // Without a main HTML media no page is built, but initAudio below still runs for the
            // POI.
            Media template = restrictedTourPOI.mainHTML();

            if (template != null) {
                // Get template from assets
                String tpl = assetManager.getString(template.filename + ".html");

                // Two locations are tried: for a filename "visit" the asset "visit.html" comes
                // first, then "visit/index.html" inside a folder.
                if (tpl == null) {
                    tpl = assetManager.getString(template.filename + "/index.html");
                }

                if (tpl != null) {

                    // Replace template parameters
                    tpl = tpl.replace("%shorttext%", restrictedTourPOI.short_text);
                    // long_text may be null and becomes "" here; short_text, title and subtitle
                    // are passed unguarded, so they must not be null, because String.replace
                    // throws on a null replacement.
                    tpl = tpl.replace("%longtext%", Objects.toString(restrictedTourPOI.long_text, ""));
                    tpl = tpl.replace("%title%", restrictedTourPOI.title);
                    tpl = tpl.replace("%subtitle%", restrictedTourPOI.subtitle);

                    //-- Audio
                    int audio_idx = 0;

                    // Audio placeholders are numbered from 0 in list order, so the second
                    // additional audio fills %audio1_filename% and %audio1_summary%. A null
                    // filename leaves its placeholder in the page, a null summary becomes empty,
                    // and placeholders past the list length stay as written.
                    List<Media> medias = restrictedTourPOI.mediasWithRoleAndCategory(Media.MediaRoleType.MediaRoleAdditional, Media.MediaCategory.MediaCategoryAudio);
                    for (Media media : medias) {
                        if (media.filename != null) {
                            tpl = tpl.replace("%audio" + audio_idx + "_filename%", media.filename);
                        }
                        if (media.summary != null) {
                            tpl = tpl.replace("%audio" + audio_idx + "_summary%", media.summary);
                        } else {
                            tpl = tpl.replace("%audio" + audio_idx + "_summary%", "");
                        }
                        audio_idx ++;
                    }

                    //-- SlideShow
                    int image_idx = 1;

                    // Image placeholders are numbered from 1, with the main photo first when it
                    // exists. With a main photo and two extra images the main photo fills
                    // %image1_...% and the extras fill 2 and 3; without a main photo the first
                    // extra takes 1. Each filename gets the suffix "_XL.jpg".
                    List<Media> images = new ArrayList<Media>();
                    if (restrictedTourPOI.mainPhoto() != null) {
                        images.add(restrictedTourPOI.mainPhoto());
                    }
                    medias = restrictedTourPOI.mediasWithRoleAndCategory(Media.MediaRoleType.MediaRoleAdditional, Media.MediaCategory.MediaCategoryImage);
                    for (Media media : medias) {
                        images.add(media);
                    }

                    for (Media media : images) {
                        if (media.filename != null) {
                            tpl = tpl.replace("%image" + image_idx + "_filename%", media.filename + "_XL.jpg");
                        }
                        if (media.summary != null) {

                            tpl = tpl.replace("%image" + image_idx + "_summary%", media.summary);
                        } else {
                            tpl = tpl.replace("%image" + image_idx + "_summary%", "");
                        }
                        image_idx ++;
                    }

                    // Visibility is decided by additionalMediasCount, not by the size of the
                    // images list built above, so the list may hold a main photo while the
                    // slideshow stays hidden.
                    if (restrictedTourPOI.additionalMediasCount() > 0) {
                        tpl = tpl.replace("%display_slideshow%", "display:inherit;");
                    } else {
                        tpl = tpl.replace("%display_slideshow%", "display:none;");
                    }

                    //-- Map
                    if (restrictedTourPOI.map_points.size() > 0) {
                        // The map section is shown when the POI has at least one map point; its
                        // link is handled by launch_map in onUrlCall.
                        tpl = tpl.replace("%display_map%", "display:inherit;");
                    } else {
                        tpl = tpl.replace("%display_map%", "display:none;");
                    }

                    //-- Transcript
                    if (restrictedTourPOI.long_text != null && restrictedTourPOI.long_text.length() > 0) {
                        // Matches the empty %longtext% fill above: a null or empty transcript
                        // hides its section.
                        tpl = tpl.replace("%display_transcript%", "display:inherit;");
                    } else {
                        tpl = tpl.replace("%display_transcript%", "display:none;");
                    }

                    //-- Video
                    if (restrictedTourPOI.mainVideo() != null) {
                        tpl = tpl.replace("%display_video%", "display:inherit;");
                    } else {
                        tpl = tpl.replace("%display_video%", "display:none;");
                    }

                    //-- More
                    if (restrictedTourPOI.related_pois_idx != null && restrictedTourPOI.related_pois_idx.size() > 0) {
                        // launch_more in onUrlCall opens the first entry of related_pois_idx,
                        // which this check keeps non-empty while the section is shown.
                        tpl = tpl.replace("%display_more%", "display:inherit;");
                    } else {
                        tpl = tpl.replace("%display_more%", "display:none;");
                    }

                    webController = view.findViewById(R.id.poi_web_view);
                    // Passing this as listener is what sends link presses in the page to
                    // onUrlCall.
                    webController.loadTemplate("", tpl, assetManager, this);

                    webController.getSettings().setJavaScriptEnabled(true);
                    JavascriptInterface jsAdapter = new JavascriptInterface(this.getActivity().getApplicationContext(), restrictedTourPOI, appContent, this, appStructure);
                    // The adapter is visible to page scripts under the global name App.
                    webController.addJavascriptInterface(jsAdapter, "App");

                }
            }
            // Runs whenever a POI exists, even if no template was found or loaded.
            initAudio();
        }
    }

    @Override
    protected void initDesign(String fragmentName) {
        // Must run after onCreateView has inflated view, since the lookups below search inside it.
        super.initDesign(fragmentName);

        classStyleDescription = appStructure.getClassStyleDescription(fragmentName);
        // Styles are looked up first by the simple name passed in, then by the full class name,
        // e.g. "POIWebViewFragment" then "fr.solrivo.smartguide.ui.fragment.POIWebViewFragment".
        if (classStyleDescription == null) {
            classStyleDescription = appStructure.getClassStyleDescription(this.getClass().getName());
        }

        if (classStyleDescription != null) {
            // Each colour or file replaces the default inherited field only when the style defines
            // that key; values are stored as strings.
            if (classStyleDescription.getDescription(resourceString(R.string.poi_color_progress_bar)) != null)
                COLOR_PROGRESS = (String) classStyleDescription.getDescription(resourceString(R.string.poi_color_progress_bar));

            if (classStyleDescription.getDescription(resourceString(R.string.poi_color_progress_bar_background)) != null)
                COLOR_BACKGROUND_PROGRESS = (String) classStyleDescription.getDescription(resourceString(R.string.poi_color_progress_bar_background));

            if (classStyleDescription.getDescription(resourceString(R.string.poi_color_filter_progress_bar_thumb)) != null)
                COLOR_FILTER_PROGRESS_THUMB = (String) classStyleDescription.getDescription(resourceString(R.string.poi_color_filter_progress_bar_thumb));

            if (classStyleDescription.getDescription(resourceString(R.string.poi_file_progress_thumb)) != null)
                FILE_PROGRESS_THUMB = (String) classStyleDescription.getDescription(resourceString(R.string.poi_file_progress_thumb));


            timeAudio = view.findViewById(R.id.time_remaining);
            if (timeAudio != null && classStyleDescription.getDescription(resourceString(R.string.poi_color_audio_text_time_remaining)) != null) {
                // The value must be a colour string Color.parseColor accepts, such as "#RRGGBB",
                // or it throws IllegalArgumentException.
                timeAudio.setTextColor(Color.parseColor((String) classStyleDescription.getDescription(resourceString(R.string.poi_color_audio_text_time_remaining))));
            }


            // Design background
            audioLayout = view.findViewById(R.id.background_audio);
            if (audioLayout != null && classStyleDescription.getDescription(resourceString(R.string.poi_background_audio)) != null) {
                audioLayout.setBackground(assetManager.getColorDrawable((String) classStyleDescription.getDescription(resourceString(R.string.poi_background_audio))));
            }

            // Design Btn
            btnAudio = view.findViewById(R.id.btn_sound);
            // Shows the pause image while the button is checked and the play image otherwise;
            // btn_sound is used without a null check, so the layout must contain it, and it is
            // styled only when a style description exists.
            btnAudio.setBackgroundDrawable(assetManager.getStateListDrawable().checked("btn_pause.png").inverse("btn_play.png"));
        }
    }

    /**
     * Load progress is not displayed.
     */
    @Override
    public void onUrlLoadProgress (int progress, int max) {
    }

    @Override
    public void onUrlCall(String url) {
        // Every URL is reported before routing, including ones that end up opening nothing.
        AnalyticsUtils.get().sendUrlOpen(url);
        if (url.endsWith(".mp4")) {
            // Launch video new player
            Bundle bundle = new Bundle();
            // viewController is only set when the POI was rebuilt from one, so the title is empty
            // when the POI was passed directly.
            String title = "";
            if (viewController != null && viewController.getDescription(resourceString(R.string.default_title)) != null) {
                title = (String) viewController.getDescription(resourceString(R.string.default_title));
            }
            bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getVideoViewController(this.getActivity(), title, url));

            startActivitySmartGuide(BackNavBarActivity.class, bundle);

        } else if (url.contains("player://launch_map")) {
            int map_idx;

            // Opens the map of the POI's tour, focused on this POI through its tour and POI
            // indexes.
            Tour tour = appContent.getTour(restrictedTourPOI.tour_idx);
            map_idx = tour.map_idx;

            // Launch map with map_idx and poi_idx to show
            Map map = appContent.getMap(map_idx);


            Bundle bundle = new Bundle();
            bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getMapViewController(this.getActivity(), map.getEngine(), restrictedTourPOI.title, restrictedTourPOI.tour_idx, restrictedTourPOI.idx));

            startActivitySmartGuide(BackNavBarActivity.class, bundle);

        } else if (url.contains("player://launch_slideshow")) {
            Bundle bundle = new Bundle();
            // The slideshow screen receives the whole POI and builds its pages from it.
            bundle.putSerializable(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI, restrictedTourPOI);

            startActivitySmartGuide(MediaPagerActivity.class, bundle);

        } else if (url.contains("player://launch_more")) {
            // Only the first related POI is opened. When it has its own map, its tour comes from
            // that map; otherwise it is opened within the current tour.
            POI poi = appContent.getPOI(restrictedTourPOI.related_pois_idx.get(0));
            RestrictedTourPOI restrictedRelatedPOI = null;
            if (poi.getMapIdx() != null) {
                Map map = appContent.getMap(poi.getMapIdx());
                Tour tour = map.getTour(appContent);

                restrictedRelatedPOI = new RestrictedTourPOI(poi, tour.idx);
            } else {
                restrictedRelatedPOI = new RestrictedTourPOI(poi, restrictedTourPOI.tour_idx);
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(this.getActivity(), restrictedRelatedPOI.title, restrictedRelatedPOI.player_type, restrictedRelatedPOI.tour_idx, restrictedRelatedPOI.idx));

            startActivitySmartGuide(BackNavBarActivity.class, bundle);

        } else if (url.contains("player://launch_transcript")) {
            Bundle bundle = new Bundle();

            // long_text is sent as the HTML body and may be null.
            bundle.putSerializable(InitConfig.INTENT_EXTRA_TEMPLATE_HTML, restrictedTourPOI.long_text);
            bundle.putSerializable(InitConfig.INTENT_EXTRA_TITLE, restrictedTourPOI.title);

            startActivitySmartGuide(LongTextActivity.class, bundle);

        } else if (url.contains("player://launch_video")) {
            Bundle bundle = new Bundle();
            // mainVideo is read without a check; the template's video section is set to
            // display:none when it is null.
            bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getVideoViewController(this.getActivity(), restrictedTourPOI.title, restrictedTourPOI.mainVideo().filename));

            startActivitySmartGuide(BackNavBarActivity.class, bundle);

        } else if (url.contains("poi://")) {

            try {
                int poi_idx = Integer.parseInt(url.split("poi://")[1]);

                POI poi = appContent.getPOI(poi_idx);

                Bundle bundle = new Bundle();
                bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(this.getActivity(), poi.title, poi.player_type, restrictedTourPOI.tour_idx, poi.idx));

                startActivitySmartGuide(BackNavBarActivity.class, bundle);
            } catch (NumberFormatException e) {
                Log.e(TAG,"parse exception : wrong format exception : " + url);
            }

        } else if (url.contains("youtube") || url.contains("embed") || url.contains("dailymotion")) {

            // These hosts are handed to an external app through ACTION_VIEW instead of the in-app
            // web view.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);

        } else {
            // Open the url in an in-app web view
            Bundle bundle = new Bundle();
            String title = "";
            if (viewController != null && viewController.getDescription(resourceString(R.string.default_title)) != null) {
                title = (String) viewController.getDescription(resourceString(R.string.default_title));
            }
            // Any other URL opens in an in-app web view, titled like the .mp4 case.
            bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getWebViewController(this.getActivity(), url, title, false));
            startActivitySmartGuide(BackNavBarActivity.class, bundle);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape is refused by requesting portrait again, so the page is always laid out in
        // portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
