/*
 * Click handler for the switch-camera dialog's confirm action, which passes the always-native
 * checkbox state to the fragment's switchToNativeCamera.
 */
package com.jalvanor.scannerpro.control.ui.camera.live;

import android.view.View;

class SwitchConfirmListener implements View.OnClickListener {
    final LiveCameraFragment.SwitchCameraDialog dialogHolder;
    final LiveCameraFragment fragment;

    SwitchConfirmListener(LiveCameraFragment.SwitchCameraDialog dialogHolder, LiveCameraFragment fragment) {
        this.dialogHolder = dialogHolder;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The checkbox is read at click time, so the user's last toggle is what gets passed.
        fragment.switchToNativeCamera(dialogHolder.alwaysNativeCheckBox.isChecked());
    }
}
