/*
 * Callbacks for the discard dialog. Confirming finishes the host activity, if there is one, while
 * cancelling or dismissing leaves the camera screen as it is.
 */
package com.jalvanor.scannerpro.control.ui.camera.live;

import com.jalvanor.scannerpro.control.ui.common.ConfirmDialog;

class DiscardDialogListener implements ConfirmDialog.ConfirmDialogListener {
    final LiveCameraFragment fragment;

    DiscardDialogListener(LiveCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositiveClick() {
        if(fragment.activity != null) {
            fragment.activity.finish();
        }
    }

    @Override
    public void onNegativeClick() {

    }

    @Override
    public void onDismiss() {

    }
}
