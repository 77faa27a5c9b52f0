/*
 * Runnable that restarts the live camera preview by calling the fragment's startCameraPreview when
 * run.
 */
package com.jalvanor.scannerpro.control.ui.camera.live;

class RestartPreviewTask implements Runnable {
    final LiveCameraFragment fragment;

    RestartPreviewTask(LiveCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.startCameraPreview();
    }
}
