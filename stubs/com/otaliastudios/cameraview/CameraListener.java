/*
 * Stand-in for the camera view library's CameraListener (see CameraView): the app overrides what
 * it wants to hear about; here that is the picture.
 */
package com.otaliastudios.cameraview;

public abstract class CameraListener {

    public void onPictureTaken(PictureResult result) {
    }
}
