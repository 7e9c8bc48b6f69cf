package fr.solrivo.smartguide.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.structure.AppStructure;
import fr.solrivo.smartguide.utils.assets.webview.SMAWebViewListener;

/**
 * What the scripts of a POI's page reach as App: the favourite state of that POI, when the guide
 * enables favourites, and the opening of a link.
 */
public class JavascriptInterface {
    private final Context context;
    private final RestrictedTourPOI restrictedTourPOI;
    private final AppContent appContent;
    private final SMAWebViewListener listener;
    private final AppStructure appStructure;

    public JavascriptInterface(Context context, RestrictedTourPOI restrictedTourPOI, AppContent appContent, SMAWebViewListener listener, AppStructure appStructure) {
        this.context = context;
        this.restrictedTourPOI = restrictedTourPOI;
        this.appContent = appContent;
        this.listener = listener;
        this.appStructure = appStructure;
    }

    private String favoriteId() {
        return restrictedTourPOI.tour_idx + ":" + restrictedTourPOI.idx;
    }

    @android.webkit.JavascriptInterface
    public boolean isFavorite() {
        return appStructure.favoritesEnabled && Favorites.isPoiFavorite(context, favoriteId());
    }

    @android.webkit.JavascriptInterface
    public void addFavorite() {
        if (appStructure.favoritesEnabled)
            Favorites.addPoiAsFavorite(context, favoriteId(), appContent);
    }

    @android.webkit.JavascriptInterface
    public void removeFavorite() {
        if (appStructure.favoritesEnabled)
            Favorites.removePoiAsFavorite(context, favoriteId(), appContent);
    }

    /**
     * Opens the link as if the page had, on the main thread.
     */
    @android.webkit.JavascriptInterface
    public void openUrl(String url) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onUrlCall(url));
    }
}
