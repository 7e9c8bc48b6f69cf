package fr.solrivo.smartguide.utils;

import android.util.Log;

/**
 * Stand-in for an analytics service, which this build has none of: each event goes to the log.
 */
public class AnalyticsUtils {
    private static final String TAG = "AnalyticsUtils";
    private static final AnalyticsUtils instance = new AnalyticsUtils();

    public static AnalyticsUtils get() {
        return instance;
    }

    public void sendTabOpen(String action, int position) {
        Log.i(TAG, "tab open: " + action + " at " + position);
    }

    public void sendUrlOpen(String url) {
        Log.i(TAG, "url open: " + url);
    }
}
