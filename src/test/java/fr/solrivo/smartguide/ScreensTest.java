/*
 * Robolectric tests that follow the app's navigation: splash and introduction, the list, the
 * tabbed home pager, the back-bar host, geofence entries, the slideshow and the transcript. Each
 * screen is opened through Screens.open with its extras, driven by clicks or direct calls, and
 * checked by the Intent it starts, read with Screens.next. The first_launch preference links
 * splash and introduction, so skipping the introduction changes where a later splash leads. Tests
 * that edit the session structure do so before opening the screen, because the screen reads it
 * when built.
 */
package fr.solrivo.smartguide;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.ListActivity;
import fr.solrivo.smartguide.ui.activity.PagerTabActivity;
import fr.solrivo.smartguide.ui.activity.base.BaseActivity;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.activity.minor.IntroductionActivity;
import fr.solrivo.smartguide.ui.activity.minor.LongTextActivity;
import fr.solrivo.smartguide.ui.activity.minor.MediaPagerActivity;
import fr.solrivo.smartguide.ui.activity.minor.SplashActivity;
import fr.solrivo.smartguide.ui.fragment.MapBeaconFragment;
import fr.solrivo.smartguide.ui.fragment.MapFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Class names compared with the component of started Intents.
     */
    private static final String PAGER_TAB = PagerTabActivity.class.getName();
    private static final String BACK_NAV_BAR = BackNavBarActivity.class.getName();
    /**
     * Fine location, the permission that geofence registration waits for.
     */
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    @Test
    public void splashOpensIntroductionUntilSkipped() {
        // On a first launch the splash opens the introduction; after skipping it, a second splash
        // goes straight to the home pager.
        next(open(SplashActivity.class), IntroductionActivity.class.getName());
        Activity intro = open(IntroductionActivity.class);
        intro.findViewById(R.id.skip_button).performClick();
        next(intro, PAGER_TAB);

        next(open(SplashActivity.class), PAGER_TAB);
    }

    @Test
    public void introductionLoadsPageAndSkips() {
        IntroductionActivity intro = open(IntroductionActivity.class);
        // The introduction page is loaded from a path ending in intro/index.html.
        assertTrue(shadowOf((WebView) intro.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("intro/index.html"));
        View skip = intro.findViewById(R.id.skip_button);
        assertEquals(Color.parseColor("#1565C0"), ((ColorDrawable) skip.getBackground()).getColor());

        skip.performClick();
        next(intro, PAGER_TAB);
        // Skipping both finishes the introduction and stores first_launch as false, so it is not
        // shown again.
        assertTrue(intro.isFinishing());
        assertFalse(firstLaunch());
    }

    @Test
    public void introductionLinksSkipOrOpenOutside() {
        IntroductionActivity intro = open(IntroductionActivity.class);
        // An outside address opens through ACTION_VIEW and does not count as a skip, so
        // first_launch stays true.
        intro.onUrlCall("https://example.org/");
        Intent outside = Screens.next(intro);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/", outside.getDataString());
        assertTrue(firstLaunch());

        intro.onUrlCall("app://skip:");
        next(intro, PAGER_TAB);
        assertTrue(intro.isFinishing());
        assertFalse(firstLaunch());
    }

    @Test
    public void introductionCanHideSkipButton() {
        // Set before opening, since the button's visibility is read when the screen is built.
        Screens.session().appStructure.hideSkipButton = true;
        assertEquals(View.GONE, open(IntroductionActivity.class).findViewById(R.id.skip_button).getVisibility());
    }

    @Test
    public void guideWithoutIntroductionSkipsIt() {
        // With the introduction disabled, the splash skips it, and an introduction opened anyway
        // loads nothing and ignores its skip button.
        Screens.session().appStructure.introductionActivity = false;
        next(open(SplashActivity.class), PAGER_TAB);
        Activity off = open(IntroductionActivity.class);
        assertNull(shadowOf((WebView) off.findViewById(R.id.webview)).getLastLoadedUrl());
        off.findViewById(R.id.skip_button).performClick();
        assertNull(Screens.next(off));
        assertFalse(off.isFinishing());
    }

    @Test
    public void listRowOpensItsViewController() {
        ListActivity list = open(ListActivity.class);
        RecyclerView rows = list.findViewById(R.id.list);
        // Four rows; row i opens view controller i + 1 in BackNavBarActivity, so view holders must
        // already be laid out, which setup ensures.
        assertEquals(4, rows.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            assertTrue(hasImage(row));
            row.performClick();
            assertEquals(i + 1, Screens.viewController(next(list, BACK_NAV_BAR)).idx);
        }
    }

    @Test
    public void listBackLeavesOnSecondPressWithin2s() {
        ListActivity list = open(ListActivity.class);
        // The first back press only shows the leave warning.
        list.onBackPressed();
        assertEquals(list.getString(R.string.ANDROID_DOUBLE_TAP_TO_LEAVE), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());

        // Two seconds later the first press no longer counts, so the next press only warns again,
        // giving two toasts.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(2));
        list.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(list.isFinishing());

        // A press right after a warning finishes the list.
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void pagerTabsShowTheirPages() {
        PagerTabActivity home = open(PagerTabActivity.class);
        TabLayout tabs = home.findViewById(R.id.tab);
        ViewPager pager = home.findViewById(R.id.pager);
        // Tab labels and page titles differ: the label comes from the tab, the title from the
        // screen shown in that page.
        String[] tabTitles = {"Map", "Panorama", "Visit", "Collections"};
        String[] pageTitles = {"Garden", "Panorama", "Great Hall", "Collections"};
        assertEquals(4, tabs.getTabCount());
        assertEquals(Color.parseColor("#FAFAFA"), ((ColorDrawable) tabs.getBackground()).getColor());
        // Goes from the last tab down, because tab 0 is already current and selecting it first
        // would not test a change.
        for (int i = 3; i >= 0; i--) {
            ViewGroup tab = (ViewGroup) tabs.getTabAt(i).getCustomView();
            assertTrue(hasImage(tab.getChildAt(0)));
            assertEquals(tabTitles[i], text(tab.getChildAt(1)));
            tabs.getTabAt(i).select();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(pageTitles[i], title(home));
        }
    }

    @Test
    public void pagerRightAction() {
        PagerTabActivity home = open(PagerTabActivity.class);
        ImageButton action = home.findViewById(R.id.btn_action);
        assertEquals(View.VISIBLE, action.getVisibility());
        assertTrue(hasImage(action));
        action.performClick();
        // The right action opens view controller 5 in BackNavBarActivity.
        assertEquals(5, Screens.viewController(next(home, BACK_NAV_BAR)).idx);

        ((TabLayout) home.findViewById(R.id.tab)).getTabAt(1).select();
        // On tab 1 the action is INVISIBLE, so it keeps its space in the bar.
        assertEquals(View.INVISIBLE, action.getVisibility());
    }

    @Test
    public void pagerReportsFirstTabToAnalytics() {
        open(PagerTabActivity.class);
        // Opening the pager logs the first tab's fragment class at position 0 under the
        // AnalyticsUtils tag.
        assertEquals("tab open: " + MapFragment.class.getName() + " at 0", ShadowLog.getLogsForTag("AnalyticsUtils").get(0).msg);
    }

    @Test
    public void pagerStyleFoundByFullClassName() {
        // A style keyed by the full class name must still be found and give the same tab colour.
        Screens.session().appStructure.getClassStyleDescription("PagerTabActivity").action = PAGER_TAB;
        View tabs = open(PagerTabActivity.class).findViewById(R.id.tab);
        assertEquals(Color.parseColor("#FAFAFA"), ((ColorDrawable) tabs.getBackground()).getColor());
    }

    @Test
    public void backNavBarShowsViewControllerAndGoesBack() {
        // View controller 1 is the Garden map; the back button finishes the host.
        BackNavBarActivity screen = Screens.open(viewController(1));
        assertTrue(fragment(screen) instanceof MapFragment);
        assertEquals("Garden", title(screen));
        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backNavBarRightActionChain() {
        // View controller 5 shows a beacon map whose right action chains to view controller 6.
        BackNavBarActivity screen = Screens.open(viewController(5));
        assertTrue(fragment(screen) instanceof MapBeaconFragment);
        ImageButton action = screen.findViewById(R.id.btn_action);
        assertTrue(hasImage(action));

        // A next screen whose class is missing leaves the shown one.
        viewController(6).action = "NoSuchFragment";
        action.performClick();
        assertTrue(fragment(screen) instanceof MapBeaconFragment);
        assertEquals("Hall plan", title(screen));

        // With a valid class, the fragment is replaced inside the same activity, and the new
        // screen has no right action, so nothing is started.
        viewController(6).action = MapFragment.class.getName();
        action.performClick();
        Screens.idle();
        assertEquals(MapFragment.class, fragment(screen).getClass());
        assertEquals("Favourites", title(screen));
        assertNull(action.getDrawable());
        assertFalse(action.hasOnClickListeners());
        assertNull(Screens.next(screen));
    }

    @Test
    public void backNavBarWithoutExtrasShowsNothing() {
        // Built without extras, the host shows no fragment, an empty title and no action image.
        BackNavBarActivity screen = Robolectric.buildActivity(BackNavBarActivity.class).setup().get();
        assertNull(fragment(screen));
        assertEquals("", title(screen));
        assertNull(((ImageButton) screen.findViewById(R.id.btn_action)).getDrawable());
    }

    @Test
    public void geofenceEnteringOpensThePOI() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the pager opens, so geofences are registered during creation.
        shadowOf(app).grantPermissions(LOCATION);
        PagerTabActivity home = open(PagerTabActivity.class);
        // Geofences exist for POIs 1 to 3 only, with the request code equal to the POI index.
        for (int idx = 1; idx <= 3; idx++)
            assertNotNull(geofence(idx));
        assertNull(geofence(4));

        // An entering broadcast opens that POI's web page in its tour; an exiting one opens
        // nothing.
        geofence(1).send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
        ViewControllerDescription poi = Screens.viewController(next(home, BACK_NAV_BAR));
        assertEquals("POIWebViewFragment", poi.action);
        // Here the description keys are given as literal strings rather than resolved resources.
        assertEquals(1, poi.getDescription("poi_poi_idx"));
        assertEquals(1, poi.getDescription("poi_tour_idx"));

        geofence(1).send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, false));
        assertNull(Screens.next(home));
    }

    @Test
    public void geofenceAsksForLocationFirst() {
        PagerTabActivity home = open(PagerTabActivity.class);
        // Without the permission the pager asks for it and registers no geofence until the result
        // arrives.
        assertEquals(LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(geofence(1));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // Request code 1 with a granted result is what triggers the geofence registration.
        home.onRequestPermissionsResult(1, new String[]{LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(geofence(1));
    }

    @Test
    public void slideshowShowsMainThenAdditionalImages() {
        Bundle extras = new Bundle();
        extras.putSerializable(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI,
                new RestrictedTourPOI(Screens.session().appContent.getPOI(1), 1));
        ViewPager pager = Screens.open(MediaPagerActivity.class, extras).findViewById(R.id.pager);
        // Two pages: the main image first, then the one additional image.
        assertEquals(2, pager.getAdapter().getCount());
        View first = pager.getChildAt(0);
        assertEquals("The Great Hall", text(first.findViewById(R.id.media_summary)));
        assertTrue(hasImage(first.findViewById(R.id.media_image)));
        assertEquals("The statue", text(pager.getChildAt(1).findViewById(R.id.media_summary)));
    }

    @Test
    public void transcriptShowsTitleAndHtmlAsText() {
        POI poi = Screens.session().appContent.getPOI(1);
        Bundle extras = new Bundle();
        extras.putString(InitConfig.INTENT_EXTRA_TITLE, poi.title);
        extras.putString(InitConfig.INTENT_EXTRA_TEMPLATE_HTML, poi.long_text);
        Activity screen = Screens.open(LongTextActivity.class, extras);
        assertEquals("Great Hall", title(screen));
        // The HTML is rendered as plain text, so only its words remain, trimmed of whitespace.
        assertEquals("Built in 1820, the Great Hall welcomed the first visitors.",
                text(screen.findViewById(R.id.long_text)).trim());
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // An empty Bundle, for screens that need no extras.
        return Screens.open(screen, new Bundle());
    }

    private static Intent next(Activity from, String screen) {
        // Fails with a NullPointerException if nothing was started, so it also proves a screen
        // opened.
        Intent intent = Screens.next(from);
        assertEquals(screen, intent.getComponent().getClassName());
        return intent;
    }

    private static boolean firstLaunch() {
        Application app = RuntimeEnvironment.getApplication();
        // Defaults to true while the introduction has not been skipped.
        return app.getSharedPreferences(app.getPackageName(), 0).getBoolean("first_launch", true);
    }

    private static boolean hasImage(View image) {
        // getCurrent unwraps state and level drawables to the one shown, which must be a bitmap
        // with pixels.
        Drawable shown = ((ImageView) image).getDrawable().getCurrent();
        return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() != null;
    }

    private static ViewControllerDescription viewController(int idx) {
        return Screens.session().appStructure.getViewControllerDescription(idx);
    }

    private static Fragment fragment(Activity activity) {
        // Screens put their content fragment in the animate_layout container.
        return activity.getFragmentManager().findFragmentById(R.id.animate_layout);
    }

    private static String title(Activity activity) {
        return text(activity.findViewById(R.id.title));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static PendingIntent geofence(int poiIdx) {
        Application app = RuntimeEnvironment.getApplication();
        // FLAG_NO_CREATE only looks up a matching PendingIntent, so this returns null when no
        // geofence was registered for that request code.
        return PendingIntent.getBroadcast(app, poiIdx, new Intent(BaseActivity.GEOFENCE_ACTION).setPackage(app.getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
    }
}
