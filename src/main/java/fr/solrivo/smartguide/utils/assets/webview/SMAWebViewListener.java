package fr.solrivo.smartguide.utils.assets.webview;

/**
 * What an SMAWebView's page does: the links it opens and how far it has loaded.
 */
public interface SMAWebViewListener {
    void onUrlCall(String url);

    void onUrlLoadProgress(int progress, int max);
}
