package com.jalvanor.scannerpro.control.ui.camera.live;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;
import com.otaliastudios.cameraview.B;
import com.otaliastudios.cameraview.xa;

/**
 * Receives the raw picture from the camera and moves decoding off the camera thread.
 */
class PictureCallback extends B {

    final LiveCameraFragment2 fragment;

    PictureCallback(LiveCameraFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(xa picture) {
        final byte[] frameData = picture.a();
        // Empty or missing frames are dropped, so no page is added for them.
        if (frameData == null || frameData.length == 0){
            return;
        }
        EasyScannerApplication.getDecodeHandler().post(new FrameDecodeRunnable(this, frameData));
    }
}
