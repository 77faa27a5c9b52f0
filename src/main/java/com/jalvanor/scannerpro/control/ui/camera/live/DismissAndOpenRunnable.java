/*
 * Queued on the save-file handler behind pending page saves. When it runs, it only hands off to
 * OpenPreviewRunnable on the UI thread.
 */
package com.jalvanor.scannerpro.control.ui.camera.live;

import com.jalvanor.scannerpro.control.ui.camera.opencv.ProgressDialogFragment;

class DismissAndOpenRunnable implements Runnable {

    final ProgressDialogFragment dialog;
    final LiveCameraFragment fragment;

    DismissAndOpenRunnable(LiveCameraFragment fragment, ProgressDialogFragment dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        fragment.activity.runOnUiThread(new OpenPreviewRunnable(this));
    }
}
