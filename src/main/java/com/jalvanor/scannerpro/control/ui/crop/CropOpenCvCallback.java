/*
 * Reacts to the OpenCV loader. On success it posts a CropTaskPoster onto the display view's
 * message queue, so the crop-ready task starts on the UI thread; any other status goes to the base
 * loader callback's handling.
 */
package com.jalvanor.scannerpro.control.ui.crop;

import android.content.Context;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;

import app.scanner.util.DebugLog;

class CropOpenCvCallback extends BaseLoaderCallback {
    final CropBorderActivity activity;

    CropOpenCvCallback(CropBorderActivity cropBorderActivity, Context context) {
        super(context);
        this.activity = cropBorderActivity;
    }

    @Override
    public void onManagerConnected(int status) {
        switch (status) {
            case LoaderCallbackInterface.SUCCESS: {
                DebugLog.log("OpenCV loaded successfully");

                if (activity.displayCropView != null) {
                    activity.displayCropView.post(new CropTaskPoster(this));
                }
            }
            break;
            default: {
                super.onManagerConnected(status);
            }
            break;
        }
    }
}
