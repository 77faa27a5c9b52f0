/*
 * Copies remote config values into shared preferences when a fetch completes. On success it
 * activates the fetched values, then stores four boolean feature flags and the preview filter
 * scale under local preference keys, all through the application context. On failure it only logs
 * the task's exception and leaves the stored preferences unchanged.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.scanner.util.DebugLog;
import app.scanner.util.SharedPrefs;

class RemoteConfigFetchListener implements OnCompleteListener<Void> {
    final MainActivity activity;

    RemoteConfigFetchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            // Activated before the reads below, so they return the newly fetched values rather
            // than the previously active ones.
            activity.remoteConfig.activateFetched();
            SharedPrefs.setBoolean(activity.getApplicationContext(), "KEY_PREFERENCE_OCR_BETA", activity.remoteConfig.getBoolean("is_ocr_beta_on"));
            SharedPrefs.setBoolean(activity.getApplicationContext(), "KEY_PREFERENCE_BATCH_SCAN_PERIOD", activity.remoteConfig.getBoolean("is_batch_scan_period_on"));
            SharedPrefs.setBoolean(activity.getApplicationContext(), "KEY_PREFERENCE_SKIP_BATCH_CROP", activity.remoteConfig.getBoolean("is_skip_batch_crop"));
            SharedPrefs.setBoolean(activity.getApplicationContext(), "KEY_PREFERENCE_FORCE_USE_PDFBOX", activity.remoteConfig.getBoolean("force_use_pdfbox"));
            // getDouble returns a double, which is narrowed to float because the preference is
            // written with setFloat.
            SharedPrefs.setFloat(activity.getApplicationContext(), "KEY_PREVIEW_FILTER_SCALE", (float) activity.remoteConfig.getDouble("preview_filter_scale"));
        } else {
            DebugLog.log("fetch failed" + task.getException());
        }
    }
}
