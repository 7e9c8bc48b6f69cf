/*
 * Shows the POIs related to the current tour POI as a styled, tappable list. onCreateView inflates
 * the layout, then initDesign reads style overrides into the instance fields, then
 * initContentViews builds one row per related POI and binds it with those fields. The order
 * matters because the row binder only reads the fields that initDesign has already filled.
 * getDataViews turns each related POI into a row model, and setBackground swaps in a pressed-state
 * background that can be specific to the tour or the POI. Tapping a row opens that POI in a
 * BackNavBarActivity, and rotating to landscape asks for portrait again.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.components.list.SMADataView;
import fr.solrivo.smartguide.ui.components.list.SMAListView;
import fr.solrivo.smartguide.ui.fragment.base.POIBaseFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.utils.assets.SMADrawable;

import java.util.ArrayList;
import java.util.List;

public class POIFatherSonsFragment extends POIBaseFragment {

    private String TAG = "POIFatherSonsFragment";

    // Attributes of Father Sons
    protected String POI_LIST_BACKGROUND = "#FFFFFF";
    protected String POI_FONT_LIST_TITLE = "";
    protected String POI_FONT_LIST_SUBTITLE = "";
    protected String POI_COLOR_LIST_TITLE = "#000000";
    protected String POI_COLOR_LIST_SUBTITLE = "#000000";
    protected int LIST_SIZE_TITLE = 15;
    protected int LIST_SIZE_SUBTITLE = 12;
    protected String LIST_FILE_ICON = "icon_cellule.png";
    protected String LIST_FILE_ICON_SELECTED = "";

    /**
     * initDesign can override only the divider height and color and IMAGE_SCALE_TYPE of the values
     * below; the others keep these defaults in this class, except IMAGE_SIZE, which the row binder
     * turns from 0 into 96.
     */
    protected int POI_LIST_INT_DIVIDER_HEIGHT = 1;
    protected String POI_LIST_COLOR_DIVIDER_HEIGHT = "#000000";
    /**
     * Code read by the row binder: 0 and 3 give CENTER_CROP, 1 gives FIT_CENTER, 2 gives
     * FIT_START, and any other value leaves the ImageView's own scale type in place.
     */
    protected int IMAGE_SCALE_TYPE = 0;
    protected int IMAGE_SIZE = 0;
    protected int LIST_BACKGROUND_DIVIDER_HEIGHT = 0;
    protected int IMAGE_CORNER_RADIUS = 0;
    protected int IMAGE_MARGIN = 0;

    public static POIFatherSonsFragment newInstance() {
        return new POIFatherSonsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view must exist before initDesign, which looks up its child views.
        view = inflater.inflate(R.layout.fragment_poi_father_sons, container, false);

        // initDesign gets the simple class name here, while the fallback lookup inside initDesign
        // uses the fully qualified name from getName().
        initDesign(this.getClass().getSimpleName());
        // This runs after initDesign because the row binder reads the style fields that initDesign
        // has just set.
        initContentViews();

        return view;
    }

    @Override
    protected void initDesign(String className) {
        // These inherited fields are assigned before the base initDesign runs, so they already
        // hold this layout's views when it runs.
        imagePOI = view.findViewById(R.id.poi_image);
        backgroundPOI = view.findViewById(R.id.poi_background);

        super.initDesign(className);

        // Specific Component Design
        if (classStyleDescription == null) {
            // If the base class did not find a style description, this tries again with the fully
            // qualified class name.
            classStyleDescription = appStructure.getClassStyleDescription(this.getClass().getName());
        }

        if (classStyleDescription != null) {

            // Each override replaces its default only when the key is present. The casts expect
            // Strings for backgrounds, fonts, colors and file names and Integers for sizes; a
            // value of another type throws ClassCastException.
            if (classStyleDescription.getDescription(resourceString(R.string.poi_bkg_list_cell)) != null) {
                POI_LIST_BACKGROUND = (String) classStyleDescription.getDescription(resourceString(R.string.poi_bkg_list_cell));
            }

            if (classStyleDescription.getDescription(resourceString(R.string.poi_font_list_title)) != null) {
                POI_FONT_LIST_TITLE = (String) classStyleDescription.getDescription(resourceString(R.string.poi_font_list_title));
            }

            if (classStyleDescription.getDescription(resourceString(R.string.poi_font_list_subtitle)) != null) {
                POI_FONT_LIST_SUBTITLE = (String) classStyleDescription.getDescription(resourceString(R.string.poi_font_list_subtitle));
            }

            if (classStyleDescription.getDescription(resourceString(R.string.poi_color_list_title)) != null) {
                POI_COLOR_LIST_TITLE = (String) classStyleDescription.getDescription(resourceString(R.string.poi_color_list_title));
            }

            if (classStyleDescription.getDescription(resourceString(R.string.poi_color_list_subtitle)) != null) {
                POI_COLOR_LIST_SUBTITLE = (String) classStyleDescription.getDescription(resourceString(R.string.poi_color_list_subtitle));
            }

            if (classStyleDescription.getDescription(resourceString(R.string.list_size_cell_title)) != null) {
                LIST_SIZE_TITLE = (Integer) classStyleDescription.getDescription(resourceString(R.string.list_size_cell_title));
            }

            if (classStyleDescription.getDescription(resourceString(R.string.list_size_cell_subtitle)) != null) {
                LIST_SIZE_SUBTITLE = (Integer) classStyleDescription.getDescription(resourceString(R.string.list_size_cell_subtitle));
            }

            if (classStyleDescription.getDescription(resourceString(R.string.list_file_cell_icon)) != null) {
                LIST_FILE_ICON = (String) classStyleDescription.getDescription(resourceString(R.string.list_file_cell_icon));
            }

            if (classStyleDescription.getDescription(resourceString(R.string.list_file_cell_icon_selected)) != null) {
                LIST_FILE_ICON_SELECTED = (String) classStyleDescription.getDescription(resourceString(R.string.list_file_cell_icon_selected));
            }

            if (classStyleDescription.getDescription(resourceString(R.string.poi_int_list_divider_height)) != null) {
                POI_LIST_INT_DIVIDER_HEIGHT = (Integer) classStyleDescription.getDescription(resourceString(R.string.poi_int_list_divider_height));
            }

            if (classStyleDescription.getDescription(resourceString(R.string.poi_color_list_divider)) != null) {
                POI_LIST_COLOR_DIVIDER_HEIGHT = (String) classStyleDescription.getDescription(resourceString(R.string.poi_color_list_divider));
            }

            if (classStyleDescription.getDescription(resourceString(R.string.list_int_image_scale_type)) != null) {
                IMAGE_SCALE_TYPE = (Integer) classStyleDescription.getDescription(resourceString(R.string.list_int_image_scale_type));
            }
        }

    }

    @Override
    protected void initContentViews() {

        super.initContentViews();

        // The related-POI button from the shared layout is hidden on this screen.
        Button relatedButton = view.findViewById(R.id.poi_button_related_poi);
        relatedButton.setVisibility(View.GONE);

        // Without a restricted tour POI the list is never initialised and stays empty.
        if (restrictedTourPOI != null) {

            SMAListView fatherSonsList = view.findViewById(R.id.father_sons_list);

            // The lambda is called for each row with its inflated view and its SMADataView. It
            // applies the background, texts, image, icon, click handler and image card layout.
            fatherSonsList.initData(1, this.getDataViews(), (rowView, dataView) -> {

                LinearLayout container = rowView.findViewById(R.id.row_container);
                if (POI_LIST_BACKGROUND != null) {

                    // A value that starts with '#' is treated as a color; any other value is
                    // treated as an asset name.
                    if (POI_LIST_BACKGROUND.startsWith("#")) {
                        container.setBackground(assetManager.getColorDrawable(POI_LIST_BACKGROUND));
                    } else {
                        container.setBackground(assetManager.getDrawable(POI_LIST_BACKGROUND));
                    }
                }

                if (container != null) {
                    // setBackground may replace the plain background just set with a
                    // pressed/normal state drawable.
                    setBackground(restrictedTourPOI.tour_idx, dataView.getId(), container);
                }

                TextView titleTextView = rowView.findViewById(R.id.row_title);
                titleTextView.setText(dataView.getTitle());

                if (POI_FONT_LIST_TITLE != null) {
                    titleTextView.setTypeface(assetManager.getTypeFace(POI_FONT_LIST_TITLE));
                }

                if (POI_COLOR_LIST_TITLE != null) {
                    // Color.parseColor throws IllegalArgumentException if the configured string is
                    // not a valid color.
                    titleTextView.setTextColor(Color.parseColor(POI_COLOR_LIST_TITLE));
                }

                TextView subTitleTextView = rowView.findViewById(R.id.row_subtitle);
                subTitleTextView.setText(dataView.getSubtitle());

                if (POI_FONT_LIST_SUBTITLE != null) {
                    subTitleTextView.setTypeface(assetManager.getTypeFace(POI_FONT_LIST_SUBTITLE));
                }

                if (POI_COLOR_LIST_SUBTITLE != null) {
                    subTitleTextView.setTextColor(Color.parseColor(POI_COLOR_LIST_SUBTITLE));
                }

                ImageView img = rowView.findViewById(R.id.row_image);


                // The row's image file name is resolved through Utils.getImageNameToLoad, and
                // Glide then loads the drawable into row_image asynchronously, tied to the
                // activity's lifecycle.
                SMADrawable drawableToDisplay = assetManager.getDrawable(Utils.getImageNameToLoad(
                        dataView.getImage(), 1, assetManager));

                Glide
                        .with(getActivity())
                        .load(drawableToDisplay)
                        .into(img);


                ImageView icon = rowView.findViewById(R.id.row_icon);
                SMADrawable iconDrawable = assetManager.getDrawable(LIST_FILE_ICON);
                icon.setImageDrawable(iconDrawable);

                // A tap builds a view controller from the row's title, the POI's player_type, the
                // tour index and the POI index, then starts BackNavBarActivity with it as a
                // serializable extra.
                rowView.setOnClickListener((v) -> {

                    Bundle extra = new Bundle();
                    extra.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER,
                            StructureManager.getPOIViewController(getActivity(), dataView.getTitle(),
                                    appContent.getPOI(dataView.getId()).player_type, restrictedTourPOI.tour_idx, dataView.getId()));
                    startActivitySmartGuide(BackNavBarActivity.class, extra);

                });

                CardView cardView = rowView.findViewById(R.id.image_card);

                // The first row to be bound sets IMAGE_SIZE to 96 dp, and because it is a field
                // the value stays 96 for every later row.
                if (IMAGE_SIZE == 0) {
                    IMAGE_SIZE = 96;
                }

                // Scale type, margins, size and corner radius are applied only when the row layout
                // contains image_card.
                if (cardView != null) {

                    switch (IMAGE_SCALE_TYPE) {
                        case 0:
                            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            break;
                        case 1:
                            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            break;
                        case 2:
                            img.setScaleType(ImageView.ScaleType.FIT_START);
                            break;
                        case 3:
                            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            break;
                    }

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
                    ViewGroup.LayoutParams paramsImage = img.getLayoutParams();

                    // Example: IMAGE_MARGIN 4, IMAGE_SIZE 96 at density 2 gives a margin of 8 px
                    // on all sides of the card, plus the divider height added unconverted at the
                    // bottom, and a square image of 192 - 8 = 184 px.
                    if (IMAGE_MARGIN != 0) {

                        int margin = Utils.dpToPx(getActivity(), IMAGE_MARGIN);
                        params.setMargins(margin, margin, margin, margin + LIST_BACKGROUND_DIVIDER_HEIGHT);

                        paramsImage.height = Utils.dpToPx(getActivity(), IMAGE_SIZE) - margin;
                        paramsImage.width = Utils.dpToPx(getActivity(), IMAGE_SIZE) - margin;
                    } else {
                        // With no margin, only the right side gets 8 dp of spacing, and the image
                        // takes the full IMAGE_SIZE.
                        int margin = 0;
                        params.setMargins(margin, margin, Utils.dpToPx(getActivity(), 8.0F), margin + LIST_BACKGROUND_DIVIDER_HEIGHT);

                        paramsImage.height = Utils.dpToPx(getActivity(), IMAGE_SIZE);
                        paramsImage.width = Utils.dpToPx(getActivity(), IMAGE_SIZE);
                    }

                    cardView.setLayoutParams(params);
                    // CardView.setRadius takes pixels, so the dp radius is converted first.
                    cardView.setRadius(Utils.dpToPx(getActivity(), IMAGE_CORNER_RADIUS));
                    img.setLayoutParams(paramsImage);
                }
            });

        }

    }



    /**
     * Builds one row model per entry of related_pois_idx, in list order, with duplicates kept.
     * Each row takes the POI's index as its id, its title and subtitle, and the file name of its
     * first non-null player-role image media. A POI with no such media gets no image set.
     */
    private List<SMADataView> getDataViews() {
        List<SMADataView> data = new ArrayList<>();

        for (Integer idx : restrictedTourPOI.related_pois_idx) {

            int poi_idx = idx.intValue();

            POI currentPOI = appContent.getPOI(poi_idx);

            // Every row uses the default list row layout.
            SMADataView view = new SMADataView(R.layout.list_row_default);
            view.setId(poi_idx);
            view.setSubtitle(currentPOI.subtitle);
            view.setTitle(currentPOI.title);



            List<Media> mediaRolePlayers = currentPOI.mediasWithRoleAndCategory(Media.MediaRoleType.MediaRolePlayer,
                    Media.MediaCategory.MediaCategoryImage);

            for (Media media : mediaRolePlayers) {

                if (media != null) {
                    view.setImage(media.filename);
                    break;
                }
            }

            data.add(view);

        }


        return data;
    }

    /**
     * Sets a state drawable that uses the pressed background on touch and the regular one
     * otherwise. For a color such as "#FFFFFF", the pressed color becomes "#ccFFFFFF", the same
     * RGB with an alpha byte of cc in front.
     */
    private void setBackground(int tourIndex, int poiIndex, View container) {


        String pathRegular = POI_LIST_BACKGROUND;
        String pathSelected = POI_LIST_BACKGROUND;
        String sTourSymbol = "_tour" + tourIndex;
        String sPoiSymbol = "_poi" + poiIndex;

        if (POI_LIST_BACKGROUND.startsWith("#")) {

            pathSelected = "#cc" + pathRegular.split("#")[1];
            container.setBackground(
                    assetManager
                            .getStateListDrawable()
                            .pressed(pathSelected)
                            .inverse(pathRegular));

        } else {

            if (POI_LIST_BACKGROUND.endsWith(".png")) {
                // Only the text before the first dot is kept, so "bg.png" becomes "bg". A name
                // that does not end in ".png" is kept whole and still gets ".png" appended below.
                pathRegular = POI_LIST_BACKGROUND.split("\\.")[0];
                pathSelected = pathRegular;
            }

            // When either index is 0, nothing is set here and the background applied by the row
            // binder stays.
            if (tourIndex != 0 && poiIndex != 0) {


                // The most specific existing asset wins. With tour 2 and POI 5 the order tried is
                // bg_tour2_poi5.png, bg_poi5.png, bg_tour2.png, then bg.png. The pressed image is
                // the same name with "_active.png" in place of ".png", and the pressed asset is
                // not checked for existence.
                if (assetManager.exists(pathRegular + sTourSymbol + sPoiSymbol + ".png")) {
                    pathRegular = pathRegular + sTourSymbol + sPoiSymbol + ".png";
                    pathSelected = pathSelected + sTourSymbol + sPoiSymbol + "_active.png";
                } else if (assetManager.exists(pathRegular + sPoiSymbol + ".png")) {
                    pathRegular = pathRegular + sPoiSymbol + ".png";
                    pathSelected = pathSelected + sPoiSymbol + "_active.png";
                } else if (assetManager.exists(pathRegular + sTourSymbol + ".png")) {
                    pathRegular = pathRegular + sTourSymbol + ".png";
                    pathSelected = pathSelected + sTourSymbol + "_active.png";
                } else {
                    pathRegular = pathRegular + ".png";
                    pathSelected = pathSelected + "_active.png";
                }

                container.setBackground(
                        assetManager
                                .getStateListDrawable()
                                .pressed(pathSelected)
                                .inverse(pathRegular));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A switch to landscape asks the activity for portrait, so this screen stays upright.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
