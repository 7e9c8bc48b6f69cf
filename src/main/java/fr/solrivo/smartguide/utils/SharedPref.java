/*
 * Static access to one private preferences file named after the app's package; init must run
 * before any read or write, which otherwise meet a null field.
 */
package fr.solrivo.smartguide.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences.
 */
public class SharedPref {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String read(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static boolean read(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void write(String key, String value) {
        // apply() updates the values in memory at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    public static void write(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
