/*
 * Loads the bundled guide from the assets into one session and keeps it for the current
 * application context. get reloads only when the application context differs from the one that
 * last loaded. On a reload it clears the cache and adds a fresh session, so the cache then holds
 * only index 0. load parses structure.json and content.json with Gson, reading numbers through
 * NUMBERS. It then links each POI media role to its Media by idx and refills tour -1 from the
 * stored favourites. The nav-bar colour and font strings are read by the screens.
 */
package fr.solrivo.smartguide.application;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberStrategy;

import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.MediaRole;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.utils.Favorites;
import fr.solrivo.smartguide.utils.assets.SMAAssetManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One guide as the screens use it: its structure, its content and its assets, with the colours
 * and fonts of the nav bar. The bundled guide is loaded once per application, as session 0.
 */
public class AppSession {
    /**
     * Compared by identity: any other application context object triggers a full reload.
     */
    private static Context loadedBy;
    private static final List<AppSession> sessions = new ArrayList<>();

    /**
     * Description numbers become Integer when whole, Double otherwise.
     */
    private static final ToNumberStrategy NUMBERS = in -> {
        // Gson hands the number token over as text, so "12" becomes Integer 12, and "1.5" fails
        // parseInt and becomes Double 1.5.
        String number = in.nextString();
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return Double.parseDouble(number);
        }
    };

    public AppStructure appStructure;
    public AppContent appContent;
    public SMAAssetManager assetManager;

    /**
     * load never changes these defaults, so each keeps its value unless a caller sets it.
     */
    public String COLOR_TINT_SELECTED = "#33000000";
    public String COLOR_TITLE = "#000000";
    public String FONT_TITLE = "";
    public String COLOR_DROP_DOWN_TITLE = "#000000";
    public String COLOR_BACKGROUND_DROP_DOWN_TITLE = "#FFFFFF";
    public String COLOR_DIVIDER_DROP_DOWN = "#CCCCCC";
    public String COLOR_DROP_DOWN_VALIDATE = "#000000";
    public String COLOR_SPINNER_ON_OFF = "#000000";

    /**
     * Synchronized so that two callers cannot reload at once; the application context is the key,
     * so all screens share one load.
     */
    public static synchronized AppSession get(Context context, int appSessionIdx) {
        Context application = context.getApplicationContext();
        if (loadedBy != application) {
            sessions.clear();
            sessions.add(load(application));
            loadedBy = application;
        }
        // After a load the list has a single entry, so any index but 0 throws
        // IndexOutOfBoundsException.
        return sessions.get(appSessionIdx);
    }

    private static AppSession load(Context context) {
        AppSession session = new AppSession();
        session.assetManager = new SMAAssetManager(context);
        // Any value Gson reads into an Object-typed field goes through NUMBERS, so casts such as
        // (Integer) on description values hold for whole numbers.
        Gson gson = new GsonBuilder().setObjectToNumberStrategy(NUMBERS).create();
        session.appStructure = gson.fromJson(session.assetManager.getString("structure.json"), AppStructure.class);
        session.appContent = gson.fromJson(session.assetManager.getString("content.json"), AppContent.class);

        AppContent content = session.appContent;
        // Runs after parsing because JSON only carries media_idx; an unknown idx leaves media
        // null, which POI.mediasWithRoleAndCategory skips.
        for (POI poi : content.pois) {
            for (MediaRole mediaRole : poi.media_roles)
                mediaRole.media = content.getMedia(mediaRole.media_idx);
        }
        Tour favorites = content.getTour(-1);
        if (favorites != null) {
            // The list from content.json is discarded; the stored favourites alone decide tour -1.
            favorites.pois_idx.clear();
            // Entries are split on "/" and the POI idx is the text after the first ":". For
            // example, "x:3/y:7/" yields 3 and 7, and the trailing empty entry is skipped. An
            // entry without ":" or with a non-integer idx throws and aborts the load.
            for (String entry : Favorites.getFavorites(context).split("/")) {
                if (!entry.isEmpty())
                    favorites.pois_idx.add(Integer.parseInt(entry.split(":")[1]));
            }
        }
        return session;
    }
}
