/*
 * Stand-in for OpenCV's Android helper org.opencv.android.BaseLoaderCallback: a callback that,
 * on a failed status, has nothing to install (there is no OpenCV Manager app here) and logs it.
 */
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context context) {
        mAppContext = context;
    }

    @Override
    public void onManagerConnected(int status) {
        if (status != SUCCESS) {
            // Only logs here, while OpenCV's callback shows an error dialog.
            Log.e("OpenCVLoader", "OpenCV could not be loaded, status " + status);
        }
    }
}
