/*
 * Handles the OpenCV loader result for the crop screen's first setup. On success it shows the
 * display view and posts InitCropRunnable to that view's UI queue; other statuses go to the base
 * loader callback.
 */
package com.jalvanor.scannerpro.control.ui.crop;

import android.content.Context;
import android.view.View;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;

class InitOpenCvCallback extends BaseLoaderCallback {
    final CropBorderActivity activity;

    InitOpenCvCallback(CropBorderActivity cropBorderActivity, Context context) {
        super(context);
        this.activity = cropBorderActivity;
    }

    @Override
    public void onManagerConnected(int i) {
        switch (i) {
            case LoaderCallbackInterface.SUCCESS: {
                // Setup goes ahead only while initAllowed is true and initBlocked is false.
                if (!activity.initAllowed || activity.initBlocked) break;
                if (activity.displayCropView != null) {
                    activity.displayCropView.setVisibility(View.VISIBLE);
                    activity.displayCropView.post(new InitCropRunnable(this));
                }
            }
            break;
            default: {
                super.onManagerConnected(i);
            }
            break;
        }
    }
}
