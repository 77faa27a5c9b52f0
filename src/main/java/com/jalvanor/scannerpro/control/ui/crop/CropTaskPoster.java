/*
 * Runnable that reaches the activity through its loader callback and starts a new OpenCvReadyTask,
 * an inner task of that activity.
 */
package com.jalvanor.scannerpro.control.ui.crop;

class CropTaskPoster implements Runnable {
    final CropOpenCvCallback callback;

    CropTaskPoster(CropOpenCvCallback cropOpenCvCallback) {
        this.callback = cropOpenCvCallback;
    }

    @Override
    public void run() {
        CropBorderActivity activity = callback.activity;
        activity.new OpenCvReadyTask(activity).execute();
    }
}
