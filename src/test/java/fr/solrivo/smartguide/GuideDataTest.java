/*
 * Robolectric tests of the loaded guide data and of the helpers that read it: structure and
 * content look-ups, tab order and fragments, built view controllers, full class names, package
 * language, favourites and sized image names. Guide data comes from Screens.session(), and the
 * favourites live in the app's SharedPreferences under "FAVORITES". Some tests change that data,
 * such as the favourites tour or a POI's map points.
 */
package fr.solrivo.smartguide;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.config.PackageDescription;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.fragment.MapFragment;
import fr.solrivo.smartguide.ui.fragment.POIFatherSonsFragment;
import fr.solrivo.smartguide.ui.fragment.POIWebViewFragment;
import fr.solrivo.smartguide.ui.fragment.PanoramaFragment;
import fr.solrivo.smartguide.utils.ActionFinder;
import fr.solrivo.smartguide.utils.Favorites;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GuideDataTest {
    /**
     * The Robolectric application, which provides the preferences and the string resources used as
     * description keys.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The preferences file named after the package, where the favourites string is kept; tests
     * seed or read it here.
     */
    private SharedPreferences preferences() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @Test
    public void guideLoadsWithTheTypesTheScreensRead() {
        AppStructure structure = Screens.session().appStructure;
        ViewControllerDescription map = structure.getViewControllerDescription(1);
        // Description values keep their parsed types: map_tour compares equal to the Integer 1,
        // open_introduction_once to Boolean.TRUE.
        assertEquals(1, map.getDescription("map_tour"));
        assertEquals("Garden", map.getTitle(context));
        assertEquals(Boolean.TRUE, structure.getClassStyleDescription("IntroductionActivity").getDescription("open_introduction_once"));

        POI hall = Screens.session().appContent.getPOI(1);
        assertEquals("poi_template", hall.mainHTML().filename);
        assertEquals("hall", hall.mainPhoto().filename);
        assertEquals("intro.mp4", hall.mainVideo().filename);
        assertEquals(2, hall.additionalMediasCount());
        assertEquals(2.331, hall.mapPoint(1).map_lng, 1e-9);
    }

    @Test
    public void favouritesTourIsFilledFromThePreferencesOnLoad() {
        // Each entry follows a slash as tour:poi; tour -1 gets POI numbers 2 and 3, so the tour
        // part of an entry does not limit which POIs go in.
        preferences().edit().putString("FAVORITES", "/1:2/-1:3").commit();
        assertEquals(Arrays.asList(2, 3), Screens.session().appContent.getTour(-1).pois_idx);
    }

    @Test
    public void structureLookUps() {
        AppStructure structure = Screens.session().appStructure;
        assertEquals("MapFragment", structure.getClassStyleDescription("MapFragment").action);
        // Unknown class names and view controller numbers give null, not an exception.
        assertNull(structure.getClassStyleDescription("Nothing"));
        assertEquals("MapBeaconFragment", structure.getViewControllerDescription(5).action);
        assertNull(structure.getViewControllerDescription(99));
        // The favourites map is named by its full class name, so the short name finds only one.
        List<ViewControllerDescription> maps = structure.searchForViewControllerList("MapFragment");
        assertEquals(1, maps.size());
        assertEquals(1, maps.get(0).idx);
        assertTrue(structure.searchForViewControllerList("Nothing").isEmpty());
    }

    @Test
    public void tabsFollowTheStructure() {
        AppStructure structure = Screens.session().appStructure;
        List<Integer> order = new ArrayList<>();
        for (ViewControllerDescription viewController : StructureManager.getOrderedViewControllers(structure))
            order.add(viewController.idx);
        // The ordered list keeps the idx order of structure.viewControllers.
        assertEquals(structure.viewControllers, order);

        // One entry per tab, null where a tab has no right action; the first tab's is view
        // controller 5.
        List<ViewControllerDescription> rightActions = StructureManager.getRightActionViewControllers(context, structure);
        assertEquals(5, rightActions.get(0).idx);
        assertNull(rightActions.get(1));
        assertEquals("Panorama", StructureManager.getDataTitleList(context, structure).get(1).title);

        // Fragment classes follow tab order, and each gets its description as a serializable
        // argument under INTENT_EXTRA_VIEW_CONTROLLER.
        List<Fragment> fragments = StructureManager.getFragmentList(structure, 0);
        List<Class<?>> classes = new ArrayList<>();
        for (Fragment fragment : fragments)
            classes.add(fragment.getClass());
        assertEquals(Arrays.asList(MapFragment.class, PanoramaFragment.class, POIWebViewFragment.class, POIFatherSonsFragment.class), classes);
        assertEquals(structure.getViewControllerDescription(2), fragments.get(1).getArguments().getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER));
    }

    @Test
    public void builtViewControllersCarryTheKeysTheScreensRead() {
        // Built descriptions store their values under keys read from string resources, so look-ups
        // go through context.getString.
        ViewControllerDescription poi = StructureManager.getPOIViewController(context, "Statue", "POIShortTextFragment", 1, 2, true);
        assertEquals("POIShortTextFragment", poi.action);
        assertEquals("Statue", poi.getTitle(context));
        assertEquals(1, poi.getDescription(context.getString(R.string.poi_tour_idx)));
        assertEquals(2, poi.getDescription(context.getString(R.string.poi_poi_idx)));

        ViewControllerDescription map = StructureManager.getMapViewController(context, "MapFragment", "Statue", 1, 2);
        assertEquals(1, map.getDescription(context.getString(R.string.map_tour)));
        assertEquals(2, map.getDescription(context.getString(R.string.poi_poi_idx)));

        ViewControllerDescription video = StructureManager.getVideoViewController(context, "Video", "intro.mp4");
        assertEquals("intro.mp4", video.getDescription(context.getString(R.string.video_url)));
        ViewControllerDescription web = StructureManager.getWebViewController(context, "https://example.org", "Web", false);
        assertEquals("https://example.org", web.getDescription(context.getString(R.string.web_url)));
        // A web view controller built with false has no right action.
        assertNull(web.getRightActionViewController(context, Screens.session().appStructure));
    }

    @Test
    public void actionFinderGivesFullNames() {
        ActionFinder finder = ActionFinder.getInstance();
        assertEquals("fr.solrivo.smartguide.ui.activity.ListActivity", finder.getAction("ListActivity"));
        assertEquals("fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity", finder.getAction("BackNavBarActivity"));
        assertEquals("fr.solrivo.smartguide.ui.fragment.MapFragment", finder.getAction("MapFragment"));
        // A name already holding a package comes back unchanged, and so does an unknown short
        // name.
        assertEquals("com.example.Screen", finder.getAction("com.example.Screen"));
        assertEquals("Nothing", finder.getAction("Nothing"));
    }

    @Test
    public void packageLanguage() {
        // content_language wins only while it is a String; with the Integer 3 the locale is used,
        // and with no locale the result is null.
        PackageDescription description = new PackageDescription();
        description.locale = "en";
        description.content_language = "fr";
        assertEquals("fr", description.getLanguage());
        description.content_language = 3;
        assertEquals("en", description.getLanguage());
        description.locale = null;
        assertNull(description.getLanguage());
    }

    @Test
    public void favouritesAreKeptAndFillTheirTour() {
        AppContent content = Screens.session().appContent;
        Favorites.addPoiAsFavorite(context, "1:13", content);
        Favorites.addPoiAsFavorite(context, "1:3", content);
        // Adding the same entry twice stores it twice in the string, yet the tour lists POI 3
        // once.
        Favorites.addPoiAsFavorite(context, "1:3", content);
        assertEquals("/1:13/1:3/1:3", preferences().getString("FAVORITES", ""));
        assertEquals(Arrays.asList(13, 3), content.getTour(-1).pois_idx);
        assertTrue(Favorites.isPoiFavorite(context, "1:3"));

        // Removing drops every copy of the entry, leaving "/1:13".
        Favorites.removePoiAsFavorite(context, "1:3", content);
        assertEquals("/1:13", preferences().getString("FAVORITES", ""));
        assertEquals(Arrays.asList(13), content.getTour(-1).pois_idx);
        // Only whole POI numbers match: 13 is not 3, nor 1.
        assertFalse(Favorites.isPoiFavorite(context, "1:3"));
        // Tour 2 with POI 1 is not a favourite; 13 does not match 1.
        assertFalse(Favorites.isPoiFavorite(context, "2:1"));
        // The tour part is not compared: POI 13, stored under tour 1, counts for "2:13".
        assertTrue(Favorites.isPoiFavorite(context, "2:13"));
    }

    @Test
    public void mediaAndMapRules() {
        AppContent content = Screens.session().appContent;
        POI statue = content.getPOI(2);
        // The statue has no point on map 2; getMapIdx gives its map number while it has points and
        // null once they are cleared.
        assertNull(statue.mapPoint(2));
        assertEquals(Integer.valueOf(1), statue.getMapIdx());
        // Changes the session's POI, so later look-ups in this session see no map points.
        statue.map_points.clear();
        assertNull(statue.getMapIdx());
        assertEquals(1, content.getMap(1).getTour(content).idx);

        // Level 5 picks SIZES[4], "_XL.jpg", and "hall_XL.jpg" exists; level 3 picks "_M.jpg", and
        // as "hall_M.jpg" is absent the bare name comes back.
        assertEquals("hall_XL.jpg", Utils.getImageNameToLoad("hall", 5, Screens.session().assetManager));
        assertEquals("hall", Utils.getImageNameToLoad("hall", 3, Screens.session().assetManager));
    }
}
