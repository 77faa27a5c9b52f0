/*
 * Runs from the image view's message queue after OpenCV loads. It logs the view's current and
 * measured sizes, then starts the loading task chosen by the activity's isEditingExisting flag.
 */
package com.jalvanor.scannerpro.control.ui.effect;

import app.scanner.util.DebugLog;

class EffectStartRunnable implements Runnable {
    final OpenCvLoaderCallback owner;

    EffectStartRunnable(OpenCvLoaderCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        DebugLog.log("Effect View size = [" + owner.activity.imageView.getWidth()
                + " , " + owner.activity.imageView.getHeight() + "]");

        DebugLog.log("Effect View mesure size = [" + owner.activity.imageView.getMeasuredWidth()
                + " , " + owner.activity.imageView.getMeasuredHeight() + "]");

        // An existing page is reloaded with LoadEffectBitmapTask. A new capture uses AutoEffectTask.
        if (owner.activity.isEditingExisting) {
            owner.activity.new LoadEffectBitmapTask(owner.activity).execute();
        } else {
            owner.activity.new AutoEffectTask().execute();
        }
    }
}
