/*
 * OpenCV loader callback for the effect screen. On success it posts an EffectStartRunnable to the
 * image view, so loading starts on the UI thread once OpenCV is ready; other statuses go to
 * BaseLoaderCallback.
 */
package com.jalvanor.scannerpro.control.ui.effect;

import android.content.Context;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;

import app.scanner.util.DebugLog;

class OpenCvLoaderCallback extends BaseLoaderCallback {
    final EffectActivity activity;

    OpenCvLoaderCallback(EffectActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onManagerConnected(int status) {
        // Any status other than SUCCESS goes to the base class handling.
        if (status == LoaderCallbackInterface.SUCCESS) {
            DebugLog.log("OpenCV loaded successfully");
            // With no image view yet, nothing is posted and loading does not start from here.
            if (activity.imageView != null) {
                activity.imageView.post(new EffectStartRunnable(this));
            }
        } else {
            super.onManagerConnected(status);
        }
    }
}
