/*
 * Click handler that cancels the switch-camera dialog held by the holder, which runs any cancel
 * listener and then dismisses it.
 */
package com.jalvanor.scannerpro.control.ui.camera.live;

import android.view.View;

class DialogCancelListener implements View.OnClickListener {
    final LiveCameraFragment.SwitchCameraDialog dialogHolder;
    final LiveCameraFragment fragment;

    DialogCancelListener(LiveCameraFragment.SwitchCameraDialog dialogHolder, LiveCameraFragment fragment) {
        this.dialogHolder = dialogHolder;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // If the holder's dialog is null, the click does nothing.
        if (dialogHolder.dialog != null) {
            dialogHolder.dialog.cancel();
        }
    }
}
