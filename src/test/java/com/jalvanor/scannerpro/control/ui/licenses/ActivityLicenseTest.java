/*
 * Opens the licences activity, checks its WebView was pointed at the bundled licences asset, reads
 * that asset straight from the asset manager to confirm it names Glide and the Apache License, and
 * expects the back button to finish the activity.
 */
package com.jalvanor.scannerpro.control.ui.licenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.jalvanor.scannerpro.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityLicenseTest {

    /** The screen loads the licences page from assets; the back button leaves it. */
    @Test
    public void showsLicencePageAndGoesBack() throws Exception {
        ActivityLicense activity = Robolectric.buildActivity(ActivityLicense.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/licenses.html", url);
        // Stripping the asset URL prefix leaves the relative path that AssetManager.open takes,
        // here "licenses.html".
        try (InputStream in = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page.contains("Glide") && page.contains("Apache License"));
        }

        activity.findViewById(R.id.btBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
