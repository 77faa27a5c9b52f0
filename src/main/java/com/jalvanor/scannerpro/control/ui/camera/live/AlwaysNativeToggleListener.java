/*
 * Click handler that inverts the switch-camera dialog's always-native checkbox, so clicking the
 * view it is attached to toggles the box.
 */
package com.jalvanor.scannerpro.control.ui.camera.live;

import android.view.View;

class AlwaysNativeToggleListener implements View.OnClickListener {
    final LiveCameraFragment.SwitchCameraDialog dialogHolder;
    final LiveCameraFragment fragment;

    AlwaysNativeToggleListener(LiveCameraFragment.SwitchCameraDialog dialogHolder, LiveCameraFragment fragment) {
        this.dialogHolder = dialogHolder;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Reads the current state and sets its opposite, so repeated clicks alternate between
        // checked and unchecked.
        dialogHolder.alwaysNativeCheckBox.setChecked(!dialogHolder.alwaysNativeCheckBox.isChecked());
    }
}
