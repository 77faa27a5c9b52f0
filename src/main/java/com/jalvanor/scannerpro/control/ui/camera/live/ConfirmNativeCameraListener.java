package com.jalvanor.scannerpro.control.ui.camera.live;

import android.view.View;

/**
 * Switches to the native camera, remembering the choice if the box is checked.
 */
class ConfirmNativeCameraListener implements View.OnClickListener {
    final LiveCameraFragment2.SwitchCameraDialog dialogHolder;
    final LiveCameraFragment2 fragment;

    ConfirmNativeCameraListener(LiveCameraFragment2.SwitchCameraDialog dialogHolder,
                                       LiveCameraFragment2 fragment) {
        this.dialogHolder = dialogHolder;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.switchToNativeCamera(dialogHolder.alwaysNativeCheckBox.isChecked());
    }
}
