/*
 * Stand-in for OpenCV's Android helper org.opencv.android.OpenCVLoader: loads the natives of the
 * OpenCV Java bindings on the machine (System.loadLibrary(Core.NATIVE_LIBRARY_NAME)) and says
 * whether that worked. initAsync has no OpenCV Manager to ask: it loads the same way and reports
 * the result to the callback.
 */
package org.opencv.android;

import android.content.Context;

import org.opencv.core.Core;

public class OpenCVLoader {
    private static boolean loaded;

    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
                loaded = true;
            } catch (UnsatisfiedLinkError e) {
                // held by this JVM already (another class loader): its symbols are bound there
                loaded = e.getMessage() != null && e.getMessage().contains("already loaded");
            }
        }
        return loaded;
    }

    public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
        boolean ok = initDebug();
        // The callback runs at once here, while OpenCV calls it once OpenCV Manager answers.
        callback.onManagerConnected(ok ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED);
        return ok;
    }
}
