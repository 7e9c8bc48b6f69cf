/*
 * Robolectric tests of the map and panorama screens, opened through Screens from view controllers
 * of the loaded guide. They check how tiles scale and lie, where pins and callouts stand, which
 * colours callouts take, and which POI screen a callout tap opens. The helpers at the end tell
 * tiles from pins by scale type, find the callout among a group's children, compare bitmaps with
 * assets and read the next screen's intent. Some tests change session data, such as a tour's POI
 * list or a map's media index, before opening a screen.
 */
package fr.solrivo.smartguide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.components.map.SMAMapView;
import fr.solrivo.smartguide.ui.components.panorama.CalloutView;
import fr.solrivo.smartguide.utils.StructureManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Test
    public void calibratedMapFitsTheViewAndPlacesPinsByLatLng() {
        // A calibrated 512×512 map fits inside the view: the smaller ratio wins, e.g. a 1024×768
        // view gives min(2, 1.5) = 1.5.
        SMAMapView map = Screens.open(viewController(1)).findViewById(R.id.map);
        float scale = map.getScale();
        assertEquals(Math.min(map.getWidth() / 512f, map.getHeight() / 512f), scale, 1e-4);
        List<ImageView> tiles = images(map, true);
        // A 512 square cut in 256 tiles gives 2×2 tiles.
        assertEquals(4, tiles.size());
        // Laid row by row, two tiles of 256 a row.
        assertEquals(Math.round(256 * scale), tiles.get(1).getLeft());
        assertEquals(Math.round(256 * scale), tiles.get(2).getTop());
        List<ImageView> pins = images(map, false);
        // One pin per POI of tour 1 that has a point on map 1.
        assertEquals(3, pins.size());
        // POI 1 (lng 2.3310, lat 48.8600) is 1/4 across and 1/3 down from calibration point 1 to 3.
        assertCentredAbove(pins.get(0), 128 * scale, 512 / 3f * scale);
    }

    @Test
    public void tapOnPinShowsItsCalloutWhoseTapOpensThePoi() {
        BackNavBarActivity activity = Screens.open(viewController(1));
        SMAMapView map = activity.findViewById(R.id.map);
        List<ImageView> pins = images(map, false);
        // Two taps leave a single callout: the later tap replaces the earlier one's callout.
        pins.get(2).performClick();
        pins.get(0).performClick();
        Screens.idle();
        assertEquals("tiles, pins and one callout", 4 + 3 + 1, map.getChildCount());
        CalloutView callout = callout(map);
        assertEquals("Great Hall", title(callout).getText().toString());
        // Title colour of map 1's callout, which test
        // viewControllerCalloutColourWinsOverTheClassStyle shows is kept when only the background
        // is overridden.
        assertEquals(Color.parseColor("#1565C0"), title(callout).getCurrentTextColor());
        assertNotNull(((ImageView) callout.findViewById(R.id.callout_view_image)).getDrawable());
        // The callout's bottom centre sits on the pin's top centre.
        assertCentredAbove(callout, centreX(pins.get(0)), pins.get(0).getTop());

        callout.performClick();
        ViewControllerDescription poi = opened(activity);
        assertEquals("POIWebViewFragment", poi.action);
        assertEquals(1, poi.getDescription("poi_poi_idx"));
        assertEquals(1, poi.getDescription("poi_tour_idx"));
    }

    @Test
    public void zeroToOneMapFillsTheViewWithJpgTilesAndOwnCalloutColours() {
        SMAMapView map = Screens.open(viewController(5)).findViewById(R.id.map);
        float scale = map.getScale();
        // The 0..1 map covers the view instead: the larger ratio wins, so part of the map may fall
        // outside.
        assertEquals(Math.max(map.getWidth() / 512f, map.getHeight() / 256f), scale, 1e-4);
        // A 512×256 map gives two 256 tiles.
        assertEquals(2, images(map, true).size());
        List<ImageView> pins = images(map, false);
        assertEquals(2, pins.size());
        // POI 5 at map_x 0.75, map_y 0.5.
        assertCentredAbove(pins.get(1), 384 * scale, 128 * scale);

        pins.get(1).performClick();
        Screens.idle();
        CalloutView callout = callout(map);
        // Map 5 brings its own callout background and a white title.
        assertEquals(Color.parseColor("#3E2723"), ((ColorDrawable) callout.getBackground()).getColor());
        assertEquals(Color.WHITE, title(callout).getCurrentTextColor());
    }

    @Test
    public void viewControllerCalloutColourWinsOverTheClassStyle() {
        ViewControllerDescription garden = viewController(1);
        // Set on the view controller before the screen opens; the background takes it while the
        // title keeps map 1's colour.
        garden.description.put("map_color_callout_bkg", "#3E2723");
        SMAMapView map = Screens.open(garden).findViewById(R.id.map);
        images(map, false).get(0).performClick();
        Screens.idle();
        CalloutView callout = callout(map);
        assertEquals(Color.parseColor("#3E2723"), ((ColorDrawable) callout.getBackground()).getColor());
        assertEquals(Color.parseColor("#1565C0"), title(callout).getCurrentTextColor());
    }

    @Test
    public void pinsShowTheirOwnImageAndSkipPoisOffTheMap() {
        // POI 4 has no point on map 1.
        Screens.session().appContent.getTour(1).pois_idx.add(4);
        SMAMapView map = Screens.open(viewController(1)).findViewById(R.id.map);
        List<ImageView> pins = images(map, false);
        assertEquals(3, pins.size());
        // The first pin shows the default pin asset, the second the POI's own image.
        assertTrue(shows(pins.get(0), "map_pin.png"));
        assertTrue(shows(pins.get(1), "xhdpi/media7.png"));
    }

    @Test
    public void singlePoiMapShowsItsPinAndCalloutAtOnceAndOpensNothing() {
        // A map view controller for POI 2 of tour 1 shows only that POI, its callout at once.
        BackNavBarActivity activity = Screens.open(StructureManager.getMapViewController(
                RuntimeEnvironment.getApplication(), "MapFragment", "Statue", 1, 2));
        SMAMapView map = activity.findViewById(R.id.map);
        List<ImageView> pins = images(map, false);
        assertEquals(1, pins.size());
        CalloutView callout = callout(map);
        assertEquals("Statue", title(callout).getText().toString());
        assertCentredAbove(callout, centreX(pins.get(0)), pins.get(0).getTop());

        callout.performClick();
        // A tap on this callout starts no new screen.
        assertNull(Screens.next(activity));
    }

    @Test
    public void singlePoiMapOfAPoiOffTheMapShowsNoPin() {
        // POI 4 has no point on the calibrated map 1, POI 2 none on the 0..1 map 2.
        for (int[] tourPoi : new int[][]{{1, 4}, {2, 2}}) {
            SMAMapView map = Screens.open(StructureManager.getMapViewController(
                    RuntimeEnvironment.getApplication(), "MapFragment", "Off the map", tourPoi[0], tourPoi[1])).findViewById(R.id.map);
            assertEquals(0, images(map, false).size());
            assertNull(callout(map));
        }
    }

    @Test
    public void panoramaPinTapShowsCalloutThatOpensThePoi() {
        BackNavBarActivity activity = Screens.open(viewController(2));
        assertNotNull(((ImageView) activity.findViewById(R.id.imageLeft)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.imageRight)).getDrawable());
        ViewGroup container = activity.findViewById(R.id.fragment_panorama_container);
        List<ImageView> pins = images(container, false);
        // Two POIs, each with a pin on both copies of the panorama.
        assertEquals(4, pins.size());

        // Pins come in pairs, one per copy: POI 1, then POI 4.
        pins.get(2).performClick();
        settle();
        CalloutView callout = callout(container);
        assertEquals("Tapestry", title(callout).getText().toString());
        int shown = container.getChildCount();
        // Tapping another pin while a callout shows adds no view and keeps the same callout
        // object.
        pins.get(0).performClick();
        settle();
        assertEquals(shown, container.getChildCount());
        assertSame(callout, callout(container));

        callout.performClick();
        ViewControllerDescription poi = opened(activity);
        assertEquals("POIFullScreenFragment", poi.action);
        // The callout opens POI 4 of tour 3 in full screen and goes away.
        assertEquals(4, poi.getDescription("poi_poi_idx"));
        assertEquals(3, poi.getDescription("poi_tour_idx"));
        assertNull(callout(container));

        pins.get(0).performClick();
        settle();
        assertNotNull(callout(container));
        // A tap on the container hides the callout.
        container.performClick();
        assertNull(callout(container));
    }

    @Test
    public void panoramaPinsStandOnBothCopiesUnderTheirCallout() {
        BackNavBarActivity activity = Screens.open(viewController(2));
        ViewGroup container = activity.findViewById(R.id.fragment_panorama_container);
        // Each copy of the panorama takes half the container's width.
        int half = container.getWidth() / 2;
        List<ImageView> pins = images(container, false);
        // POI 1 at map_x 0.25, map_y 0.5: the pins' top-left corners.
        assertEquals(half / 4, pins.get(0).getLeft());
        assertEquals(half / 4 + half, pins.get(1).getLeft());
        assertEquals(container.getHeight() / 2, pins.get(1).getTop());

        pins.get(1).performClick();
        settle();
        CalloutView callout = callout(container);
        // The callout stands 30 dp above the pin's top, e.g. 60 px at density 2.
        int lift = Math.round(30 * activity.getResources().getDisplayMetrics().density);
        assertEquals(centreX(pins.get(1)), centreX(callout), 1);
        assertEquals(pins.get(1).getTop() - lift, callout.getTop());
    }

    @Test
    public void panoramaLayoutSettlesWhileTheCalloutShows() {
        ViewGroup container = Screens.open(viewController(2)).findViewById(R.id.fragment_panorama_container);
        images(container, false).get(1).performClick();
        // settle reports idle within its 100 tasks, so the layout stops asking for more.
        assertTrue("each layout asks for another", settle());
    }

    @Test
    public void panoramaLoopsAtAQuarterOfItsWidthFromEitherEnd() {
        BackNavBarActivity activity = Screens.open(viewController(2));
        HorizontalScrollView scroll = activity.findViewById(R.id.fragment_panorama_scroll_view);
        int width = activity.findViewById(R.id.fragment_panorama_container).getWidth();
        assertTrue(width > 0);
        // The view starts scrolled to the second copy, at half the width.
        assertEquals(width / 2, scroll.getScrollX());

        // With width 2000: 1500 stays; 1501 jumps back half the width to 500; 499 jumps forward to
        // 1500.
        scroll.scrollTo(width - width / 4, 0);
        assertEquals(width - width / 4, scroll.getScrollX());
        scroll.scrollTo(width - width / 4 + 1, 0);
        assertEquals(width / 4, scroll.getScrollX());
        scroll.scrollTo(width / 4 - 1, 0);
        assertEquals(width - width / 4, scroll.getScrollX());
    }

    @Test
    public void panoramaWithoutItsImageShowsNoPins() {
        // Points the panorama at a media index with no media; with no image no pins are placed.
        Screens.session().appContent.getMap(3).media_role.media_idx = 99;
        BackNavBarActivity activity = Screens.open(viewController(2));
        assertNull(((ImageView) activity.findViewById(R.id.imageLeft)).getDrawable());
        assertEquals(0, images(activity.findViewById(R.id.fragment_panorama_container), false).size());
    }

    @Test
    public void favouritesMapShowsTilesAndNoPin() {
        SMAMapView map = Screens.open(viewController(6)).findViewById(R.id.map);
        // Map 6 lays its 2×2 tiles but no pin.
        assertEquals(4, images(map, true).size());
        assertEquals(0, images(map, false).size());
    }

    private static ViewControllerDescription viewController(int idx) {
        return Screens.session().appStructure.getViewControllerDescription(idx);
    }

    /** The group's images: the map's tiles (they fill their cell) or else the pins. */
    private static List<ImageView> images(ViewGroup group, boolean tiles) {
        List<ImageView> images = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView && (((ImageView) child).getScaleType() == ImageView.ScaleType.FIT_XY) == tiles)
                images.add((ImageView) child);
        }
        return images;
    }

    private static CalloutView callout(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof CalloutView)
                return (CalloutView) group.getChildAt(i);
        }
        return null;
    }

    private static TextView title(CalloutView callout) {
        return callout.findViewById(R.id.callout_view_text);
    }

    private static boolean shows(ImageView image, String asset) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Compares pixels with the asset decoded again, since the drawables differ as objects.
        return bitmap.sameAs(Screens.session().assetManager.getDrawable(asset).getBitmap());
    }

    private static ViewControllerDescription opened(BackNavBarActivity activity) {
        // The next screen must be a BackNavBarActivity; its view controller is returned.
        Intent next = Screens.next(activity);
        assertEquals(BackNavBarActivity.class.getName(), next.getComponent().getClassName());
        return Screens.viewController(next);
    }

    private static float centreX(View view) {
        return view.getLeft() + view.getWidth() / 2f;
    }

    /**
     * Checks the view's bottom centre against the point, within one pixel.
     */
    private static void assertCentredAbove(View view, float x, float y) {
        assertEquals(x, centreX(view), 1);
        assertEquals(y, view.getBottom(), 1);
    }

    /**
     * Runs at most 100 main looper tasks; true when none is left. Unlike Screens.idle(), it ends
     * even when each layout asks for another.
     */
    private static boolean settle() {
        // Only main looper tasks run, one at a time, so a layout that keeps posting new work
        // cannot hang the test.
        var looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 100 && !looper.isIdle(); i++)
            looper.runOneTask();
        return looper.isIdle();
    }
}
