/*
 * Launches the app in Robolectric through its launcher intent and walks from the splash and intro
 * screens to home, its tabs, a map pin and a plan screen, printing each screen's visible view
 * tree. start() moves between screens with next(), which takes the intent Screens.next gives for
 * the current activity and opens that intent's class through Screens.open with its extras. show()
 * calls Screens.idle before printing.
 */
package fr.solrivo.smartguide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.solrivo.smartguide.ui.activity.minor.SplashActivity;
import fr.solrivo.smartguide.ui.components.map.SMAMapView;

/**
 * Starts the app as its launcher does and goes through it as a visitor would, printing each
 * screen it reaches. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Activity intro = next(splash);
        intro.findViewById(R.id.skip_button).performClick();
        Activity home = next(intro);

        TabLayout tabs = home.findViewById(R.id.tab);
        // Tabs from index 1 on are printed here. Tab 0 is selected again afterwards, before the
        // map is used.
        for (int i = 1; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            show("tab " + i, home);
        }
        tabs.getTabAt(0).select();
        SMAMapView map = home.findViewById(R.id.map);
        // The map's last child is tapped twice: the first tap is printed as "pin tapped", and the
        // second leads to a screen that next() opens and prints but does not keep.
        map.getChildAt(map.getChildCount() - 1).performClick();
        show("pin tapped", home);
        map.getChildAt(map.getChildCount() - 1).performClick();
        next(home);

        home.findViewById(R.id.btn_action).performClick();
        Activity plan = next(home);
        plan.findViewById(R.id.btn_action).performClick();
        show("flipped", plan);
    }

    private static Activity next(Activity from) {
        Intent intent = Screens.next(from);
        try {
            // asSubclass throws ClassCastException if the intent's target class is not an
            // Activity.
            Activity activity = Screens.open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent.getExtras());
            show("opened", activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(String how, Activity activity) {
        Screens.idle();
        System.out.println("== " + how + ": " + activity.getClass().getSimpleName());
        print(activity.findViewById(android.R.id.content), "  ");
    }

    /**
     * The views shown, with their texts and whether they hold an image.
     */
    private static void print(View view, String indent) {
        // A view that is not shown or has no visible area on screen is skipped along with all its
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
            return;
        String shows = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // An ImageView with no drawable prints with no marker.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
            shows = " [image]";
        System.out.println(indent + view.getClass().getSimpleName() + shows);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
