/*
 * Loads OpenCV when the fragment is created and calls onOpenCvLoaded once the library can be used.
 * If the library is bundled with the app, this happens at once inside onCreate. Otherwise the
 * OpenCV Manager loads it and the same callback runs later.
 */
package com.jalvanor.scannerpro.control.ui.camera.opencv;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

import app.scanner.util.DebugLog;

/**
 * A camera screen's fragment: OpenCV is loaded when it is created and onOpenCvLoaded follows once
 * it is ready; the host hands the back key to onBackPressed.
 */
public abstract class BaseCameraFragment extends Fragment {

    public abstract void onOpenCvLoaded();

    public abstract void onBackPressed();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseLoaderCallback callback = new BaseLoaderCallback(getContext()) {
            @Override
            public void onManagerConnected(int status) {
                // Only SUCCESS reaches the subclass. Any other status falls back to
                // BaseLoaderCallback's own handling, so onOpenCvLoaded is not called.
                if (status == LoaderCallbackInterface.SUCCESS) {
                    onOpenCvLoaded();
                } else {
                    super.onManagerConnected(status);
                }
            }
        };
        // initDebug is false when the library is not packaged with the app. Then loading is
        // asynchronous and onOpenCvLoaded runs after onCreate has returned.
        if (!OpenCVLoader.initDebug()) {
            DebugLog.log("Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync("3.0.0", getContext(), callback);
        } else {
            // The callback is called directly, so onOpenCvLoaded runs synchronously inside
            // onCreate, before the fragment's view exists.
            callback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }
}
