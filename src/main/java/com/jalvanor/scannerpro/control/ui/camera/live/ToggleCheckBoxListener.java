package com.jalvanor.scannerpro.control.ui.camera.live;

import android.view.View;
import android.widget.CheckBox;

/**
 * Toggles the "always native" checkbox from its row, because the checkbox itself is not clickable.
 */
class ToggleCheckBoxListener implements View.OnClickListener {

    final LiveCameraFragment2.SwitchCameraDialog dialogHolder;
    final LiveCameraFragment2 fragment;
    ToggleCheckBoxListener(LiveCameraFragment2.SwitchCameraDialog dialogHolder, LiveCameraFragment2 fragment) {
        this.dialogHolder = dialogHolder;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox = dialogHolder.alwaysNativeCheckBox;
        checkBox.setChecked(!checkBox.isChecked());
    }
}
