package com.jalvanor.scannerpro.control.ui.camera.live;

import com.jalvanor.scannerpro.control.ui.camera.opencv.ProgressDialogFragment;

/**
 * Runs on the save-file handler after the queued saves, then hops back to the UI thread to open
 * the preview.
 */
class SaveDialogTask implements Runnable {
    final LiveCameraFragment fragment;
    final ProgressDialogFragment progressDialog;

    SaveDialogTask(LiveCameraFragment fragment, ProgressDialogFragment progressDialog) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        fragment.liveCameraActivity.runOnUiThread(new OpenPreviewTask(this));
    }
}
