package com.jalvanor.scannerpro.control.ui.licenses;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Custom WebViewClient for License Control
 */
class LicenseWebViewClient extends WebViewClient {

    final ActivityLicense activity;

    LicenseWebViewClient(ActivityLicense activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The view is shown only once loading completes, so a half-rendered page is never visible.
        view.setVisibility(WebView.VISIBLE);//show webview when content finished loaded
        super.onPageFinished(view, url);
    }
}
