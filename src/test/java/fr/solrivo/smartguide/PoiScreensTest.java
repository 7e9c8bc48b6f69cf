/*
 * Robolectric tests that open each POI player screen the way the app does and check what it shows
 * and where it leads. A screen is built by passing a player type plus tour and POI indexes to
 * StructureManager, then opened in BackNavBarActivity through the Screens helper. Clicks and link
 * loads are simulated, and the Intent started next is read back with Screens.next. Several tests
 * edit the session's content or structure first, so those edits must come before the screen they
 * affect is opened.
 */
package fr.solrivo.smartguide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.content.MediaRole;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.ui.activity.minor.LongTextActivity;
import fr.solrivo.smartguide.ui.activity.minor.MediaPagerActivity;
import fr.solrivo.smartguide.utils.JavascriptInterface;
import fr.solrivo.smartguide.utils.StructureManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric supplies the Android framework and shadows, so views, the main looper, MediaPlayer
 * and WebView run in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class PoiScreensTest {
    /**
     * The test application, used for the StructureManager factories, for string resources that
     * name description keys, and for shared preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void textScreensShowTheirPoi() {
        // The player type string chooses the fragment, so the same show call renders a short-text,
        // long-text or full-screen layout for a tour and POI pair.
        Activity shortText = show("POIShortTextFragment", 1, 2);
        assertEquals("Statue", text(shortText, R.id.poi_title));
        assertEquals("A marble statue of the founder.", text(shortText, R.id.poi_short_text));
        assertHasPhoto(shortText);
        // POI 2 is expected to have neither background audio nor related POIs, so both views are
        // gone rather than left empty.
        assertEquals(View.GONE, shortText.findViewById(R.id.background_audio).getVisibility());
        assertEquals(View.GONE, shortText.findViewById(R.id.poi_button_related_poi).getVisibility());
        // ARGB colour with full alpha, read straight from the ColorDrawable set as the background.
        assertEquals(0xFFFFF8E1, ((ColorDrawable) shortText.findViewById(R.id.poi_background).getBackground()).getColor());

        Activity longText = show("POILongTextFragment", 1, 3);
        assertEquals("Fountain", text(longText, R.id.poi_title));
        // The long text is rendered from markup, so surrounding whitespace is trimmed before
        // comparing.
        assertEquals("The fountain was fed by the river until 1900.", text(longText, R.id.poi_long_text).trim());
        assertHasPhoto(longText);

        Activity fullScreen = show("POIFullScreenFragment", 2, 4);
        assertEquals("Tapestry", text(fullScreen, R.id.poi_title));
        assertHasPhoto(fullScreen);
    }

    @Test
    public void relatedButtonOpensTheRelatedList() {
        // POI 1 in tour 1 has related POIs, so the button is shown; clicking it must start the
        // father-sons list for that same tour and POI.
        Activity screen = show("POIShortTextFragment", 1, 1);
        View related = screen.findViewById(R.id.poi_button_related_poi);
        assertEquals(View.VISIBLE, related.getVisibility());
        related.performClick();
        assertOpens(Screens.next(screen), "POIFatherSonsFragment", 1, 1);
    }

    @Test
    public void audioPlaysPausesAndEnds() {
        Activity screen = show("POILongTextFragment", 1, 3);
        ToggleButton play = screen.findViewById(R.id.btn_sound);
        SeekBar progress = screen.findViewById(R.id.poi_progress);
        // Screens.open makes every MediaPlayer source report 3000 ms, so the seek bar's maximum is
        // 3000 and the remaining time starts at -0:03.
        assertEquals("-0:03", text(screen, R.id.time_remaining));
        assertEquals(3000, progress.getMax());

        play.performClick();
        // elapse advances the main looper clock, which runs the delayed progress updates; 3000 -
        // 1100 leaves 1900 ms, expected as -0:01, so whole seconds are truncated.
        elapse(1100);
        assertEquals("-0:01", text(screen, R.id.time_remaining));
        assertTrue(progress.getProgress() >= 1000);
        // The second click pauses, so a further second of looper time must leave the remaining
        // time unchanged.
        play.performClick();
        elapse(1000);
        assertEquals("-0:01", text(screen, R.id.time_remaining));

        // The third click resumes; 3000 ms covers the 1900 ms left, so playback completes and the
        // toggle returns to unchecked.
        play.performClick();
        elapse(3000);
        assertFalse(play.isChecked());
    }

    @Test
    public void fatherSonsListsTheRelatedPoisAndOpensThem() throws InterruptedException {
        // POI 5 in tour 2 is itself the related list, so it shows no related button of its own.
        Activity screen = show("POIFatherSonsFragment", 2, 5);
        assertEquals(View.GONE, screen.findViewById(R.id.poi_button_related_poi).getVisibility());
        RecyclerView list = screen.findViewById(R.id.father_sons_list);
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 1 is POI 3, the Fountain, which the click below confirms by opening POI 3.
        View row = list.getChildAt(1);
        TextView title = row.findViewById(R.id.row_title);
        assertEquals("Fountain", title.getText().toString());
        assertEquals(0xFF212121, title.getCurrentTextColor());
        assertEquals("The garden's centre", ((TextView) row.findViewById(R.id.row_subtitle)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.row_icon)).getDrawable());
        // The image is decoded in the background, then set on the main looper.
        ImageView image = row.findViewById(R.id.row_image);
        // Polls up to 50 times, about one second in all: each pass idles the main looper so a
        // posted image set can run, and the sleep gives the decoding thread time.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
            Screens.idle();
            Thread.sleep(20);
        }
        assertNotNull(image.getDrawable());

        row.performClick();
        // A row opens the long-text player for that POI and keeps the list's tour, 2, not the
        // POI's own.
        assertOpens(Screens.next(screen), "POILongTextFragment", 2, 3);
    }

    @Test
    public void webPageFillsTheTemplate() {
        // POI 1 carries the page template, so the screen loads generated HTML, which page() reads
        // back.
        Activity screen = show("POIWebViewFragment", 1, 1);
        String page = page(screen);
        assertTrue(page.contains("<h1>Great Hall</h1>"));
        assertTrue(page.contains("<img src=\"hall_XL.jpg\" alt=\"The Great Hall\""));
        assertTrue(page.contains("<img src=\"statue_XL.jpg\" alt=\"The statue\""));
        assertTrue(page.contains("src=\"guide.mp3\"></audio> Audio guide"));
        for (String block : new String[]{"slideshow", "map", "transcript", "video", "more"})
            assertTrue(block, page.contains("<p style=\"display:inherit;\"><a href=\"player://launch_" + block));
        // (?s) lets the dot cross line breaks, so any %word% placeholder left anywhere in the page
        // fails the test.
        assertFalse(page.matches("(?s).*%\\w+%.*"));
        // The bridge object must be registered under the name App for the page's script to reach
        // it.
        assertTrue(shadowOf(webView(screen)).getJavascriptInterface("App") instanceof JavascriptInterface);
    }

    @Test
    public void pageLinksOpenTheirScreens() {
        Activity page = show("POIWebViewFragment", 1, 1);

        // An mp4 address opens the video screen with the address unchanged, while launch_video
        // passes the POI's own video name.
        Intent video = follow(page, "file:///android_asset/intro.mp4");
        assertEquals("VideoFragment", Screens.viewController(video).action);
        assertEquals("file:///android_asset/intro.mp4", describe(video, R.string.video_url));
        assertEquals("intro.mp4", describe(follow(page, "player://launch_video"), R.string.video_url));

        Intent map = follow(page, "player://launch_map");
        assertEquals("MapFragment", Screens.viewController(map).action);
        // The map keeps the page's tour and POI so it can centre on this POI.
        assertEquals(1, describe(map, R.string.map_tour));
        assertEquals(1, describe(map, R.string.poi_poi_idx));

        Intent slideshow = follow(page, "player://launch_slideshow");
        assertEquals(MediaPagerActivity.class.getName(), slideshow.getComponent().getClassName());
        // The slideshow gets the POI and tour as one serialized RestrictedTourPOI, not as
        // description keys.
        RestrictedTourPOI poi = (RestrictedTourPOI) slideshow.getSerializableExtra(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI);
        assertEquals(1, poi.idx);
        assertEquals(1, poi.tour_idx);

        assertOpens(follow(page, "player://launch_more"), "POIShortTextFragment", 1, 2);
        Intent transcript = follow(page, "player://launch_transcript");
        assertEquals(LongTextActivity.class.getName(), transcript.getComponent().getClassName());
        // The transcript receives the POI's long_text as its HTML extra.
        assertEquals(Screens.session().appContent.getPOI(1).long_text, transcript.getStringExtra(InitConfig.INTENT_EXTRA_TEMPLATE_HTML));
        assertOpens(follow(page, "poi://3"), "POILongTextFragment", 1, 3);

        Intent youtube = follow(page, "https://www.youtube.com/embed/abc");
        // A YouTube embed address is handed to an outside viewer through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("https://www.youtube.com/embed/abc", youtube.getDataString());
        // Any other web address stays in the app, in a WebViewFragment.
        Intent web = follow(page, "https://example.org/page");
        assertEquals("WebViewFragment", Screens.viewController(web).action);
        assertEquals("https://example.org/page", describe(web, R.string.web_url));

        // A non-numeric POI reference is still claimed by the client, but nothing is started, so
        // next returns null.
        assertNull(follow(page, "poi://x"));
    }

    @Test
    public void templateBlocksFollowThePoi() {
        // POI 2 has no template, so no HTML is loaded and no JavaScript bridge is added.
        WebView noTemplate = webView(show("POIWebViewFragment", 1, 2));
        assertNull(shadowOf(noTemplate).getLastLoadDataWithBaseURL());
        assertNull(shadowOf(noTemplate).getJavascriptInterface("App"));

        // POI 3 has a map point but no additional media and no related POI, and here no long text.
        withTemplate(3);
        // Clearing long_text before the screen opens is what hides the transcript block.
        Screens.session().appContent.getPOI(3).long_text = null;
        String page = page(show("POIWebViewFragment", 1, 3));
        // Blocks with nothing to open are kept in the page but hidden with display:none.
        assertTrue(page.contains("<p style=\"display:none;\"><a href=\"player://launch_transcript"));
        assertTrue(page.contains("<p style=\"display:none;\"><a href=\"player://launch_slideshow"));
        assertTrue(page.contains("<p style=\"display:none;\"><a href=\"player://launch_more"));
        assertTrue(page.contains("<p style=\"display:inherit;\"><a href=\"player://launch_map"));
    }

    @Test
    public void pageInterfaceKeepsFavourites() {
        JavascriptInterface app = (JavascriptInterface) shadowOf(webView(show("POIWebViewFragment", 1, 1))).getJavascriptInterface("App");
        // Adding POI 1 updates both the in-memory favourites tour and the FAVORITES preference,
        // expected here as "/1:1".
        app.addFavorite();
        assertTrue(app.isFavorite());
        assertTrue(favourites().contains(1));
        assertEquals("/1:1", stored());

        app.removeFavorite();
        assertFalse(app.isFavorite());
        assertFalse(favourites().contains(1));
        // Removing the only favourite leaves an empty stored string.
        assertEquals("", stored());

        // With favourites disabled, addFavorite must change neither the list nor the preference.
        Screens.session().appStructure.favoritesEnabled = false;
        app.addFavorite();
        assertTrue(favourites().isEmpty());
        assertEquals("", stored());
    }

    @Test
    public void videoScreenPlaysAnAssetOrAnAddress() {
        VideoView asset = video("intro.mp4");
        // An asset name is turned into a file path that exists on disk before it is played.
        assertTrue(new File(shadowOf(asset).getVideoPath()).exists());
        assertEquals(ShadowVideoView.START, shadowOf(asset).getCurrentVideoState());

        // A full address is passed as a URI, not as a file path.
        VideoView address = video("https://example.org/v.mp4");
        assertEquals("https://example.org/v.mp4", shadowOf(address).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(address).getCurrentVideoState());
    }

    @Test
    public void webScreenLoadsItsAddress() {
        // The page address is loaded with loadUrl, which the shadow records as the last loaded
        // URL.
        WebView web = Screens.open(StructureManager.getWebViewController(context, "https://example.org/", "Web", false)).findViewById(R.id.web_view);
        assertEquals("https://example.org/", shadowOf(web).getLastLoadedUrl());
    }

    private Activity show(String playerType, int tourIdx, int poiIdx) {
        // The POI title comes from the session, so the factory receives the same title the app
        // would use.
        String title = Screens.session().appContent.getPOI(poiIdx).title;
        return Screens.open(StructureManager.getPOIViewController(context, title, playerType, tourIdx, poiIdx));
    }

    // What the page opens for a link to that address.
    private static Intent follow(Activity page, String url) {
        WebView web = webView(page);
        // Every method of the proxy returns the parsed Uri, so only getUrl gives a usable answer;
        // a boolean method such as isForMainFrame would throw on the cast.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> Uri.parse(url));
        // The client must claim the link by returning true; the screen it starts is then read
        // after idling.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request));
        return Screens.next(page);
    }

    private void assertOpens(Intent intent, String action, int tourIdx, int poiIdx) {
        // Each POI screen is opened in BackNavBarActivity, and its view controller carries the
        // player type and both indexes.
        assertEquals(BackNavBarActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(action, Screens.viewController(intent).action);
        assertEquals(tourIdx, describe(intent, R.string.poi_tour_idx));
        assertEquals(poiIdx, describe(intent, R.string.poi_poi_idx));
    }

    private Object describe(Intent intent, int key) {
        // Description keys are string resources, so they are resolved through the context before
        // the lookup.
        return Screens.viewController(intent).getDescription(context.getString(key));
    }

    private static void assertHasPhoto(Activity screen) {
        // A positive intrinsic width shows that a real image was decoded rather than an empty
        // drawable.
        assertTrue(((ImageView) screen.findViewById(R.id.poi_image)).getDrawable().getIntrinsicWidth() > 0);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private VideoView video(String url) {
        // Opens the video screen in BackNavBarActivity and returns its VideoView.
        return Screens.open(StructureManager.getVideoViewController(context, "Video", url)).findViewById(R.id.video_view);
    }

    private static WebView webView(Activity screen) {
        return screen.findViewById(R.id.poi_web_view);
    }

    // Gives that POI of the session the page template, as its first player media.
    private static void withTemplate(int poiIdx) {
        MediaRole role = new MediaRole();
        // Media 1 is used as the template; inserting at index 0 makes it the first player media of
        // the POI.
        role.media = Screens.session().appContent.getMedia(1);
        role.role = Media.MediaRoleType.MediaRolePlayer;
        Screens.session().appContent.getPOI(poiIdx).media_roles.add(0, role);
    }

    private static String page(Activity screen) {
        // Returns the data passed to loadDataWithBaseURL; fails with a NullPointerException if the
        // screen loaded none.
        return shadowOf(webView(screen)).getLastLoadDataWithBaseURL().data;
    }

    private List<Integer> favourites() {
        // Tour -1 holds the favourites list.
        return Screens.session().appContent.getTour(-1).pois_idx;
    }

    private String stored() {
        // An empty string when the key has never been written.
        return prefs().getString("FAVORITES", "");
    }

    private SharedPreferences prefs() {
        // The preference file is named after the package and opened in private mode.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private static void elapse(int millis) {
        // Advances the main looper's clock by that many milliseconds and runs every message that
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
