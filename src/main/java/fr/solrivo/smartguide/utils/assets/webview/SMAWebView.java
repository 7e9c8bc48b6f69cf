package fr.solrivo.smartguide.utils.assets.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.solrivo.smartguide.utils.assets.SMAAssetManager;

/**
 * A web view of the guide's pages: every link a page opens goes to the listener.
 */
public class SMAWebView extends WebView {
    private static final String ASSETS = "file:///android_asset/";

    public SMAWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the page of that asset.
     */
    public void loadPath(String path, SMAAssetManager assetManager, SMAWebViewListener listener) {
        listen(listener);
        loadUrl(ASSETS + path);
    }

    /**
     * Loads a page's HTML, its relative links starting in that asset folder.
     */
    public void loadTemplate(String base, String html, SMAAssetManager assetManager, SMAWebViewListener listener) {
        listen(listener);
        loadDataWithBaseURL(ASSETS + base, html, "text/html", "UTF-8", null);
    }

    private void listen(SMAWebViewListener listener) {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                listener.onUrlCall(request.getUrl().toString());
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                listener.onUrlLoadProgress(progress, 100);
            }
        });
    }
}
