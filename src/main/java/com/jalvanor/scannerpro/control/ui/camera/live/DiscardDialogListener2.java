package com.jalvanor.scannerpro.control.ui.camera.live;

import com.jalvanor.scannerpro.control.ui.common.ConfirmDialog;

/**
 * Only a positive click acts: it closes the camera and leaves the captured pages behind.
 */
class DiscardDialogListener2 implements ConfirmDialog.ConfirmDialogListener {
    final LiveCameraFragment fragment;

    DiscardDialogListener2(LiveCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onNegativeClick() {

    }

    @Override
    public void onPositiveClick() {
        if (fragment.liveCameraActivity != null) {
            fragment.liveCameraActivity.finish();
        }
    }
}
