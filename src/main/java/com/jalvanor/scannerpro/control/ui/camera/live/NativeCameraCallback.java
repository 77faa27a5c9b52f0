package com.jalvanor.scannerpro.control.ui.camera.live;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;
import com.google.android.cameraview.CameraView;

/**
 * Camera callback that moves the JPEG bytes off the callback thread for decoding.
 */
class NativeCameraCallback extends CameraView.a_2 {
    final LiveCameraFragment fragment;

    NativeCameraCallback(LiveCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(CameraView cameraView) {
        super.a(cameraView);
    }

    @Override
    public void a(CameraView cameraView, byte[] data) {
        super.a(cameraView, data);

        // The byte array itself is passed on, so the decode and save tasks share the same capture
        // data.
        EasyScannerApplication.getBackgroundHandler().post(new DecodeCaptureTask(this, data));
    }

    @Override
    public void b(CameraView cameraView) {
        super.b(cameraView);
    }
}
