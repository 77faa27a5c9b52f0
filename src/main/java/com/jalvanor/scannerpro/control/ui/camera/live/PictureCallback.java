/*
 * Receives each picture from the camera view and ignores missing or empty data. It posts the bytes
 * to the background handler as a FrameDecodeRunnable, so decoding stays off the callback's thread.
 */
package com.jalvanor.scannerpro.control.ui.camera.live;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.PictureResult;

class PictureCallback extends CameraListener {

    final LiveCameraFragment fragment;

    PictureCallback(LiveCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPictureTaken(PictureResult picture) {
        final byte[] frameData = picture.getData();
        if (frameData == null || frameData.length == 0){
            return;
        }
        EasyScannerApplication.getBackgroundHandler().post(new FrameDecodeRunnable(this, frameData));
    }
}
