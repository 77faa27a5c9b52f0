/*
 * Inflates the licence screen, wires its back button, and loads the bundled licence page into a
 * WebView that has its own client.
 */
package com.jalvanor.scannerpro.control.ui.licenses;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.jalvanor.scannerpro.R;

/**
 * Shows the licences of the libraries the app ships (assets/licenses.html).
 */
public class ActivityLicense extends AppCompatActivity {

    static final String LICENSES_URL = "file:///android_asset/licenses.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        // setContentView must run first, because before it these findViewById calls find no views.
        findViewById(R.id.btBack).setOnClickListener(new BackButtonListener(this));
        WebView webView = findViewById(R.id.webView);
        webView.setWebViewClient(new LicenseWebViewClient(this));
        webView.loadUrl(LICENSES_URL);
    }
}
