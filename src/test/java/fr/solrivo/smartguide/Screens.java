package fr.solrivo.smartguide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import fr.solrivo.smartguide.application.AppSession;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the app's screens with the sample guide, as the app opens them.
 */
public final class Screens {

    /**
     * The sample guide, as the screens of this test's application see it.
     */
    public static AppSession session() {
        return AppSession.get(RuntimeEnvironment.getApplication(), 0);
    }

    public static <T extends Activity> T open(Class<T> screen, Bundle extras) {
        // Robolectric's MediaPlayer plays any file as three seconds of sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        T activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras)).setup().get();
        idle();
        return activity;
    }

    /**
     * BackNavBarActivity showing that view controller, as a list row or a map callout opens it.
     */
    public static BackNavBarActivity open(ViewControllerDescription viewController) {
        Bundle extras = new Bundle();
        extras.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, viewController);
        return open(BackNavBarActivity.class, extras);
    }

    /**
     * The screen the activity opened last, or null.
     */
    public static Intent next(Activity activity) {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The view controller that screen was opened with.
     */
    public static ViewControllerDescription viewController(Intent intent) {
        return (ViewControllerDescription) intent.getSerializableExtra(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
