/*
 * Runnable that creates and executes a new StartCropTask, an inner task of the given activity.
 */
package com.jalvanor.scannerpro.control.ui.crop;

class CropTaskStarter implements Runnable {
    final CropBorderActivity activity;

    CropTaskStarter(CropBorderActivity cropBorderActivity) {
        this.activity = cropBorderActivity;
    }

    @Override
    public void run() {
        activity.new StartCropTask(activity).execute();
    }
}
