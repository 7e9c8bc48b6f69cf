/*
 * Each screen reads its session index from the intent, defaulting to 0, and caches that session's
 * structure, content and asset manager. Subclasses call the init methods after setContentView,
 * because those methods look up views. initGeofence asks for location permission and returns; when
 * permission is granted, onRequestPermissionsResult calls it again. It then registers one receiver
 * and adds a proximity alert for each geographic POI point. Entering an alert's area opens that
 * POI in a BackNavBarActivity, and onDestroy unregisters the receiver.
 */
package fr.solrivo.smartguide.ui.activity.base;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.AppSession;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.Map;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.ui.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.utils.ActionFinder;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.assets.SMAAssetManager;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

/**
 * The base of every screen: the guide of its session, the nav bar, the screens it opens, and the
 * geofences of the POIs.
 */
public class BaseActivity extends Activity {
    private String TAG = "BaseActivity";
    public static final String GEOFENCE_ACTION = "fr.solrivo.smartguide.GEOFENCE";
    public static final String GEOFENCE_POI = "poi";
    public static final String GEOFENCE_TOUR = "tour";
    /**
     * Radius in metres, as LocationManager.addProximityAlert takes it.
     */
    protected static final int GEOFENCE_RADIUS = 30;
    /**
     * Request code matched in onRequestPermissionsResult to retry initGeofence.
     */
    protected static final int REQUEST_LOCATION = 1;

    protected int appSessionIdx;
    protected AppSession appSession;
    protected AppStructure appStructure;
    protected AppContent appContent;
    protected SMAAssetManager assetManager;
    protected SwitchTitleView switchTitleView;
    protected ImageButton btnAction;
    protected BroadcastReceiver geofenceReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0, the only index AppSession.get fills.
        appSessionIdx = getIntent().getIntExtra(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, 0);
        appSession = AppSession.get(this, appSessionIdx);
        appStructure = appSession.appStructure;
        appContent = appSession.appContent;
        assetManager = appSession.assetManager;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only unregisters when initGeofence registered the receiver; unregistering an
        // unregistered receiver throws IllegalArgumentException.
        if (geofenceReceiver != null)
            unregisterReceiver(geofenceReceiver);
    }

    /**
     * Gives the nav bar's title the session's colour and font.
     */
    protected void initDesignNavBar() {
        // Null when the layout has no title view, in which case the colour and font are not
        // applied.
        switchTitleView = findViewById(R.id.title);
        if (switchTitleView != null) {
            switchTitleView.TITLE_SWITCH_TEXT_COLOR = appSession.COLOR_TITLE;
            switchTitleView.TITLE_SWITCH_TEXT_FONT = appSession.FONT_TITLE;
        }
    }

    /**
     * The nav bar's back button goes back.
     */
    protected void initBackNavBar() {
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
    }

    /**
     * Sets a proximity alert for each POI map point with a latitude and longitude, once location
     * is allowed; entering one opens that POI's screen.
     */
    protected void initGeofence() {
        // Without permission, nothing is registered yet; the grant path calls back into this
        // method.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        // Stops a second registration when this method runs again, for example after the
        // permission callback.
        if (geofenceReceiver != null)
            return;
        geofenceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Proximity alerts fire on both entry and exit; only entry opens a screen.
                if (!intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false))
                    return;
                POI poi = appContent.getPOI(intent.getIntExtra(GEOFENCE_POI, 0));
                Bundle bundle = new Bundle();
                bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(context, poi.title, poi.player_type, intent.getIntExtra(GEOFENCE_TOUR, 0), poi.idx));
                startActivitySmartGuide(BackNavBarActivity.class, bundle, appSessionIdx);
            }
        };
        // Not exported, so only broadcasts from inside the app reach it; the alert intents below
        // are also restricted to this package.
        registerReceiver(geofenceReceiver, new IntentFilter(GEOFENCE_ACTION), Context.RECEIVER_NOT_EXPORTED);

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (POI poi : appContent.pois) {
            for (Map.MapPoint mapPoint : poi.map_points) {
                Map map = appContent.getMap(mapPoint.map_idx);
                Tour tour = map == null ? null : map.getTour(appContent);
                // A point at 0,0 counts as having no coordinates. Points on a map with no tour are
                // skipped, because the broadcast needs a tour idx.
                if ((mapPoint.map_lat == 0 && mapPoint.map_lng == 0) || tour == null)
                    continue;
                Intent intent = new Intent(GEOFENCE_ACTION).setPackage(getPackageName())
                        .putExtra(GEOFENCE_POI, poi.idx).putExtra(GEOFENCE_TOUR, tour.idx);
                // An expiration of -1 means the alert never expires. The request code is the POI
                // idx, so a POI with several geographic points reuses one PendingIntent.
                // FLAG_UPDATE_CURRENT leaves its extras holding the tour of the last point.
                locationManager.addProximityAlert(mapPoint.map_lat, mapPoint.map_lng, GEOFENCE_RADIUS, -1,
                        PendingIntent.getBroadcast(this, poi.idx, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is cancelled, so the length check prevents an
        // index error.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            initGeofence();
    }

    protected String resourceString(int id) {
        return getString(id);
    }

    public void startActivitySmartGuide(Class<?> activity, Bundle bundle, int appSessionIdx) {
        Intent intent = new Intent(this, activity);
        intent.putExtras(bundle);
        // Put after the bundle, so it replaces any session index the bundle carried.
        intent.putExtra(InitConfig.INTENT_EXTRA_APP_SESSION_IDX, appSessionIdx);
        startActivity(intent);
    }

    /**
     * Opens the screen of that action, short or full.
     */
    public void startActivitySmartGuide(String action, Bundle bundle, int appSessionIdx) {
        try {
            // ActionFinder maps the action to a class name. If that class does not exist, the
            // error is logged and no screen opens.
            startActivitySmartGuide(Class.forName(ActionFinder.getInstance().getAction(action)), bundle, appSessionIdx);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "No screen for " + action, e);
        }
    }

    /**
     * Gives the nav bar's action button that icon and tap; none for null.
     */
    protected void initActionButton(String iconFile, View.OnClickListener listener) {
        // btnAction is never assigned here, so a subclass must set it before calling this method;
        // a null iconFile clears the image.
        btnAction.setImageDrawable(iconFile == null ? null : assetManager.getDrawable(iconFile));
        btnAction.setOnClickListener(listener);
    }
}
