/*
 * Builds the home screen's pages from the guide's structure and creates view controllers for
 * screens opened later. The home-screen lists all follow the order of the structure's
 * viewControllers indices, so the fragment, title and right action at one position belong to one
 * page. The builders put values under resource-string keys that the screen fragments read back
 * under the same keys.
 */
package fr.solrivo.smartguide.utils;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the guide's structure for the home screens, and builds the view controllers of the
 * screens opened on the fly.
 */
public class StructureManager {

    /**
     * @return the view controllers that viewControllers names, in its order
     */
    public static List<ViewControllerDescription> getOrderedViewControllers(AppStructure appStructure) {
        List<ViewControllerDescription> viewControllers = new ArrayList<>();
        for (Integer idx : appStructure.viewControllers) {
            // Each index is resolved through the structure; the list keeps duplicates and order as
            // given.
            viewControllers.add(appStructure.getViewControllerDescription(idx));
        }
        return viewControllers;
    }

    /**
     * @return one fragment per view controller, given the session idx and its view controller
     */
    public static List<Fragment> getFragmentList(AppStructure appStructure, int appSessionIdx) {
        List<Fragment> fragments = new ArrayList<>();
        for (ViewControllerDescription viewController : getOrderedViewControllers(appStructure)) {
            try {
                // A short action name is expanded to a full class name, then built through its
                // public no-argument constructor.
                Fragment fragment = (Fragment) Class.forName(ActionFinder.getInstance().getAction(viewController.action)).newInstance();
                Bundle arguments = new Bundle();
                // These are the arguments BaseFragment.onCreate and the screens' initContentViews
                // read back.
                arguments.putInt(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
                arguments.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, viewController);
                fragment.setArguments(arguments);
                fragments.add(fragment);
            } catch (ReflectiveOperationException e) {
                // A failing screen stops the whole list instead of being skipped, so positions
                // stay aligned with the titles.
                throw new IllegalStateException("No screen for " + viewController.action, e);
            }
        }
        return fragments;
    }

    public static List<DataTitle> getDataTitleList(Context context, AppStructure appStructure) {
        List<DataTitle> titles = new ArrayList<>();
        List<ViewControllerDescription> viewControllers = getOrderedViewControllers(appStructure);
        for (int i = 0; i < viewControllers.size(); i++) {
            // Each title carries its page index i, matching the fragment at that position.
            titles.add(new DataTitle(viewControllers.get(i).getTitle(context), i, 0));
        }
        return titles;
    }

    /**
     * @return for each tab, the view controller of its right action, or null where it has none
     */
    public static List<ViewControllerDescription> getRightActionViewControllers(Context context, AppStructure appStructure) {
        List<ViewControllerDescription> viewControllers = new ArrayList<>();
        for (ViewControllerDescription viewController : getOrderedViewControllers(appStructure)) {
            // Null entries are kept, so entry i is still the right action of tab i.
            viewControllers.add(viewController.getRightActionViewController(context, appStructure));
        }
        return viewControllers;
    }

    public static ViewControllerDescription getPOIViewController(Context context, String title, String playerType, int tourIdx, int poiIdx) {
        ViewControllerDescription viewController = create(context, playerType, title);
        // Stored as Integer under the keys POIBaseFragment.initContentViews reads and unboxes.
        viewController.description.put(context.getString(R.string.poi_tour_idx), tourIdx);
        viewController.description.put(context.getString(R.string.poi_poi_idx), poiIdx);
        return viewController;
    }

    public static ViewControllerDescription getPOIViewController(Context context, String title, String playerType, int tourIdx, int poiIdx, boolean restrictedTour) {
        ViewControllerDescription viewController = getPOIViewController(context, title, playerType, tourIdx, poiIdx);
        // Adds the restricted-tour flag to the view controller the shorter overload built.
        viewController.description.put(context.getString(R.string.poi_restricted_tour), restrictedTour);
        return viewController;
    }

    public static ViewControllerDescription getVideoViewController(Context context, String title, String url) {
        ViewControllerDescription viewController = create(context, "VideoFragment", title);
        // VideoFragment reads this key and plays the value either as a URI or as an asset path.
        viewController.description.put(context.getString(R.string.video_url), url);
        return viewController;
    }

    public static ViewControllerDescription getWebViewController(Context context, String url, String title, boolean webControls) {
        ViewControllerDescription viewController = create(context, "WebViewFragment", title);
        viewController.description.put(context.getString(R.string.web_url), url);
        // The flag is stored beside the address under its own key.
        viewController.description.put(context.getString(R.string.web_controls), webControls);
        return viewController;
    }

    public static ViewControllerDescription getMapViewController(Context context, String engine, String title, int tourIdx, int poiIdx) {
        // engine is the action name of the map screen, for example "MapFragment", which
        // ActionFinder expands.
        ViewControllerDescription viewController = create(context, engine, title);
        // The tour goes under the map_tour key, while the POI shares the key used by the POI
        // screens.
        viewController.description.put(context.getString(R.string.map_tour), tourIdx);
        viewController.description.put(context.getString(R.string.poi_poi_idx), poiIdx);
        return viewController;
    }

    private static ViewControllerDescription create(Context context, String action, String title) {
        ViewControllerDescription viewController = new ViewControllerDescription();
        // Every view controller built here gets -1 rather than an index from the structure.
        viewController.idx = -1;
        viewController.action = action;
        // Each one carries its title under the default_title key.
        viewController.description.put(context.getString(R.string.default_title), title);
        return viewController;
    }
}
