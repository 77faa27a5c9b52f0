package com.jalvanor.scannerpro.control.ui.camera.live;

import android.app.Dialog;
import android.view.View;

/**
 * Cancels the dialog built by createDialog; does nothing if it was never built.
 */
class CancelDialogListener implements View.OnClickListener {
	final LiveCameraFragment2.SwitchCameraDialog dialogHolder;
	final LiveCameraFragment2 fragment;

	CancelDialogListener(LiveCameraFragment2.SwitchCameraDialog dialogHolder, LiveCameraFragment2 fragment) {
		this.dialogHolder = dialogHolder;
		this.fragment = fragment;
	}

	@Override
    public void onClick(View v) {
        Dialog dialog = dialogHolder.dialog;
        if(dialog != null) {
            dialog.cancel();
        }
    }
}
