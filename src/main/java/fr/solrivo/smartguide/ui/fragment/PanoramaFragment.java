/*
 * Shows a tour's map image as a horizontal panorama that wraps around: the image is set in two
 * side-by-side ImageViews, and the scroll position jumps back when it nears either edge.
 * onCreateView reads the tour from the view controller and loads the map media, init wires the
 * views and waits for the first layout to learn the container size, and initPanorama then places
 * pins and installs the wrap-around scroll listener. Each map point of a tour POI on the tour's
 * own map gets one pin per image copy. Tapping a pin shows a CalloutView above it, and tapping the
 * callout opens that POI. The calloutVisible flag blocks a second callout until the container is
 * tapped or the callout is used.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.Map;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.components.panorama.CalloutView;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;
import fr.solrivo.smartguide.utils.assets.SMADrawable;

public class PanoramaFragment extends BaseFragment {

    /**
     * Source of the tour index, read in onCreate; when it is null no panorama is built.
     */
    private ViewControllerDescription viewController;

    /**
     * Root of the inflated layout, cast to LinearLayout, so the layout's root must be one.
     */
    private LinearLayout view;

    private HorizontalScrollView scrollView;
    /**
     * Callout currently shown; each showCallout replaces it with a new instance.
     */
    private CalloutView calloutView;


    /**
     * Callout visible or not
     */
    private boolean calloutVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            // Load into viewcontroller view
            viewController = (ViewControllerDescription) args.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view =  (LinearLayout) inflater.inflate(R.layout.fragment_panorama, container, false);
        if (viewController != null) {
            // The map shown is the tour's map, and the panorama image is that map's media.
            int tourIdx = (int)viewController.getDescription(resourceString(R.string.map_tour));
            Tour tour = appContent.getTour(tourIdx);

            Map map = appContent.getMap(tour.map_idx);
            Media panoMedia = appContent.getMedia(map.media_role.media_idx);

            // Without the media nothing is wired, and the layout stays empty.
            if(panoMedia != null) {
                init(panoMedia.filename);
            }
        }

        return view;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Nothing is set up here; the content is built from onCreateView through init.
     */
    @Override
    protected void initContentViews() {

    }

    @Override
    protected void initDesign(String fragmentName) {

    }


    /**
     * Index of the POI whose callout is shown
     */
    private int currentPoi=0;

    /**
     * Tour of the last tapped pin; together with currentPoi it is read by the callout click, which
     * acts only when both are above 0.
     */
    private int currentTour = 0;


    // Jumps back to the matching position in the duplicated image to loop the panorama
    private void loop(int posX, int sizeX){

        // Jumps to a fixed position rather than shifting by the overshoot. With sizeX 2000, a
        // scroll past 1500 (case 0) lands at 500, and one below 500 (case 1) lands at 1500. This
        // is a move of about one image copy, 1000, so the view looks the same.
        switch (posX) {
            case 0:

                scrollView.setScrollX(sizeX/4);
                break;
            case 1:
                scrollView.setScrollX(sizeX - (sizeX/4));
                break;
            default:
                break;
        }
    }

    private void init (String url) {
        final ViewTreeObserver vto = view.getViewTreeObserver();
        // The container has no size until the first layout, so pins and scrolling wait for it; the
        // listener removes itself so the pins are added only once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout container = view.findViewById(R.id.fragment_panorama_container);
                initPanorama(container.getWidth(),container.getHeight());
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


        scrollView = view.findViewById(R.id.fragment_panorama_scroll_view);

        final RelativeLayout container = view.findViewById(R.id.fragment_panorama_container);


        // Tapping the panorama background closes an open callout, which lets the pins react again.
        container.setOnClickListener((c)->{

            if(calloutVisible){
                container.removeView(calloutView);
                calloutVisible = false;
            }

        });

        ImageView imageViewLeft = view.findViewById(R.id.imageLeft);
        ImageView imageViewRight = view.findViewById(R.id.imageRight);

        String imageName = Utils.getImageNameToLoad(url,5,assetManager);
        SMADrawable drawable = assetManager.getDrawable(imageName);
        // Both copies use the same drawable so their seam lines up.
        imageViewLeft.setImageDrawable(drawable);
        imageViewRight.setImageDrawable(drawable);
        // Keeps the image's aspect ratio, so the container width is set by the two scaled copies.
        imageViewLeft.setAdjustViewBounds(true);
        imageViewRight.setAdjustViewBounds(true);

    }

    private void initPanorama(int x, int y) {

        // Pins are placed from the measured size before scrolling starts.
        initPOIs(x,y);


        // Starts at half the width, the left edge of the second copy.
        scrollView.setScrollX(x/2);
        scrollView.setSmoothScrollingEnabled(true);

        // View.setOnScrollChangeListener exists only from API 23, so older devices use the tree
        // observer; both apply the same quarter-width borders.
        if(Build.VERSION.SDK_INT < 23) {

            scrollView.getViewTreeObserver().addOnScrollChangedListener(()->{

                int scrollPosX  = scrollView.getScrollX();

                int border = x/4;
                if(scrollPosX > x - border){
                    loop(0,x);
                }
                else if(scrollPosX < border){
                    loop(1,x);

                }


            });
        }else {

            scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                final int border = x / 4;

                if (scrollX > x - border) {
                    loop(0, x);
                } else if (scrollX < border) {
                    loop(1, x);

                }

            });
        }
    }




    public void initPOIs(int sizeX,int sizeY){


        // sizeX spans both copies, so map_x scales by half of it. With sizeX 2000, sizeY 800 and a
        // point at (0.25, 0.5), the left pin's margins are (250, 400) and the right pin's are
        // (1250, 400).
        int tourIdx = (int)viewController.getDescription(resourceString(R.string.map_tour));
        Tour tour = appContent.getTour(tourIdx);


        final RelativeLayout container = view.findViewById(R.id.fragment_panorama_container);


        for(int poi_id : tour.pois_idx) {
            final POI poi = appContent.getPOI(poi_id);


            // POIs without map points get no pin, and only points on the tour's own map are drawn.
            if(poi.map_points.size() > 0 ){

                for(Map.MapPoint mapPoint :poi.map_points){
                    if(mapPoint.map_idx == tour.map_idx) {

                        // Pins are 25dp squares placed by their top-left margins.
                        final ImageView pin = new ImageView(this.getActivity().getApplicationContext());
                        RelativeLayout.LayoutParams image_layout = new RelativeLayout.LayoutParams(Utils.dpToPx(getActivity().getApplicationContext(), 25),
                                Utils.dpToPx(getActivity().getApplicationContext(), 25));
                        pin.setImageDrawable(assetManager.getDrawable("map_pin.png"));
                        int imgPosX = (int) (mapPoint.map_x * (sizeX/2));
                        int imgPosY = (int) (mapPoint.map_y * sizeY);
                        image_layout.setMargins(imgPosX,imgPosY, 0, 0);
                        pin.setLayoutParams(image_layout);

                        final ImageView rightPin = new ImageView(this.getActivity().getApplicationContext());
                        RelativeLayout.LayoutParams image_layoutRight = new RelativeLayout.LayoutParams(Utils.dpToPx(getActivity().getApplicationContext(), 25),
                                Utils.dpToPx(getActivity().getApplicationContext(), 25));
                        rightPin.setImageDrawable(assetManager.getDrawable("map_pin.png"));
                        int imgPosXRight = (int) (mapPoint.map_x * (sizeX/2) + (sizeX/2));
                        image_layoutRight.setMargins(imgPosXRight, (int)(mapPoint.map_y * sizeY), 0, 0);
                        rightPin.setLayoutParams(image_layoutRight);

                        container.addView(pin);
                        container.addView(rightPin);


                        // Click sur le POIS
                        pin.setOnClickListener((view)->{

                            // Pins ignore taps while a callout is open.
                            if(calloutVisible)
                                return;
                            // The chosen POI and tour are kept in fields because the callout's
                            // click handler reads them later.
                            currentPoi = poi.idx;
                            currentTour = tour.idx;
                            showCallout(view);

                        });
                        rightPin.setOnClickListener((view)->{

                            if(calloutVisible)
                                return;
                            currentPoi = poi.idx;
                            currentTour = tour.idx;
                            showCallout(view);

                        });
                    }
                }


            }
        }

    }

    public void showCallout(View pin){

        calloutVisible = true;
        // Taille écran
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The scroll centres the pin on screen: a pin at x 1250 on a 1080px wide screen scrolls to
        // 710.
        int width = size.x;

        // The POI is looked up once here and captured by the callout's click handler.
        POI currentPOI = appContent.getPOI(currentPoi);

        // Centre le POI à l'écran
        scrollView.setScrollX((int) pin.getX() - width/2);

        final RelativeLayout container = view.findViewById(R.id.fragment_panorama_container);


        calloutView = new CalloutView(getActivity().getApplicationContext());
        calloutView.setText(currentPOI.title);


        RelativeLayout.LayoutParams calloutViewParams = new RelativeLayout.LayoutParams
                (
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Utils.dpToPx(getActivity().getApplicationContext(), 35)
                );

        RelativeLayout.LayoutParams pinLayoutParams = (RelativeLayout.LayoutParams) pin.getLayoutParams();

        // The callout layout must contain callout_view_image, which shows the disclosure arrow.
        ImageView img = calloutView.findViewById(R.id.callout_view_image);
        img.setImageDrawable(assetManager.getDrawable("map_disclosure.png"));

        calloutView.setVisibility(View.INVISIBLE); // On le cache le temps que le layout se calcule
        container.addView(calloutView);



        // Positionne le callout au-dessus du pin une fois sa taille connue
        final ViewTreeObserver vto = calloutView.getViewTreeObserver();

        // The callout's width is only known after layout, so it stays invisible until this
        // listener centres it over the pin and lifts it by 30dp. For example, a pin margin of
        // 1250px, a 50px pin and a 200px callout give a left margin of 1175. The listener runs
        // once: setting the layout params asks for another layout.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            calloutView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            int calloutMarginLeft = pinLayoutParams.leftMargin -(calloutView.getWidth()/2) + pin.getWidth()/2;
            int calloutMarginTop = pinLayoutParams.topMargin - Utils.dpToPx(getActivity().getApplicationContext(),30); // Remonter le callout

            calloutViewParams.setMargins(calloutMarginLeft,calloutMarginTop, 0, 0);

            // Applique des param au Callout
            calloutView.setLayoutParams(calloutViewParams);
            calloutView.setVisibility(View.VISIBLE);
          }
        });


        /**
         * Callout Click Action
         */
        calloutView.setOnClickListener((calloutView)-> {

                // When the check fails, the callout stays open and calloutVisible stays true, so
                // pins stay blocked until the container is tapped.
                if(currentPoi> 0 && currentTour > 0){
                    Tour tour = appContent.getTour(currentTour);

                    // Lancer le POI
                    Bundle bundle = new Bundle();
                    // The POI screen opens in the tapped pin's tour, and the callout is removed
                    // once the screen is launched.
                    bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(getActivity().getApplicationContext(), currentPOI.title, currentPOI.player_type, tour.idx, currentPOI.idx));
                    startActivitySmartGuide(BackNavBarActivity.class, bundle);

                    container.removeView(calloutView);
                    calloutVisible = false;
                }

        });
    }





}
