/*
 * Stand-in for OpenCV's Android helper org.opencv.android.LoaderCallbackInterface, which the
 * served OpenCV Java bindings (Debian's libopencv-java) do not hold. Called members only.
 */
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
