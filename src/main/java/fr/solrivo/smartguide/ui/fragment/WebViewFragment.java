/*
 * Loads the web address stored in the screen's view controller into a WebView with JavaScript on.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment;

/**
 * Shows the view controller's page; its links open in place.
 */
public class WebViewFragment extends BaseFragment {
    protected View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_web_view, container, false);
        initContentViews();
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initContentViews() {
        ViewControllerDescription viewController = (ViewControllerDescription) getArguments().getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        WebView webView = view.findViewById(R.id.web_view);
        // Pages that rely on scripts need this; it is off by default.
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, a followed link loads in this same WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        // The address is read under the web_url key, as StructureManager.getWebViewController
        // stores it.
        webView.loadUrl((String) viewController.getDescription(resourceString(R.string.web_url)));
    }

    @Override
    protected void initDesign(String name) {
    }
}
