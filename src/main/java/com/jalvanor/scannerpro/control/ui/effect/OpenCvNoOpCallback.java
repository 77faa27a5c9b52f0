/*
 * OpenCV loader callback that ignores every connection status, failures included, so
 * BaseLoaderCallback's own status handling is skipped.
 */
package com.jalvanor.scannerpro.control.ui.effect;

import android.content.Context;

import org.opencv.android.BaseLoaderCallback;

class OpenCvNoOpCallback extends BaseLoaderCallback {
    final EffectActivity activity;

    OpenCvNoOpCallback(EffectActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onManagerConnected(int status) {
    }
}
