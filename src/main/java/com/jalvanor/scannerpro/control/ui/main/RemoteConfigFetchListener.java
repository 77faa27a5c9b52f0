package com.jalvanor.scannerpro.control.ui.main;

import android.support.annotation.NonNull;

import app.scanner.util.DebugLog;
import app.scanner.util.SharedPrefs;

/**
 * Copies remote config values into shared preferences when the fetch succeeds.
 */
class RemoteConfigFetchListener implements c.i.a.a.f.c_2<Void> {
    final MainActivity activity;

    RemoteConfigFetchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(@NonNull c.i.a.a.f.h_2<Void> task) {
        if (task.e()) {
            // Runs before the values are read so they come from the fetched config.
            activity.remoteConfig.a();
            SharedPrefs.setBoolean(activity.getApplicationContext(), "KEY_PREFERENCE_OCR_BETA", activity.remoteConfig.a("is_ocr_beta_on"));
            SharedPrefs.setBoolean(activity.getApplicationContext(), "KEY_PREFERENCE_BATCH_SCAN_PERIOD", activity.remoteConfig.a("is_batch_scan_period_on"));
            SharedPrefs.setBoolean(activity.getApplicationContext(), "KEY_PREFERENCE_SKIP_BATCH_CROP", activity.remoteConfig.a("is_skip_batch_crop"));
            SharedPrefs.setBoolean(activity.getApplicationContext(), "KEY_PREFERENCE_FORCE_USE_PDFBOX", activity.remoteConfig.a("force_use_pdfbox"));
            // Narrowed from the config's numeric value to float before storing.
            SharedPrefs.setFloat(activity.getApplicationContext(), "KEY_PREVIEW_FILTER_SCALE", (float) activity.remoteConfig.b("preview_filter_scale"));
        } else {
            // On failure the previously stored preferences remain in place.
            DebugLog.log("fetch failed" + task.a());
        }
    }
}
