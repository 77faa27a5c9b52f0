/*
 * Final color step after release. It applies COLOR at the bar's current position with the last
 * flag false and passes only the result to onColorUpdated, the same callback that drag updates
 * use.
 */
package com.jalvanor.scannerpro.sdk.filter.seekbar;

import app.scanner.util.DebugLog;

import com.jalvanor.scannerpro.sdk.filter.FilterManager;

class ColorFinalTask implements Runnable {

    final ColorStopTask stopTask;

    ColorFinalTask(ColorStopTask stopTask) {
        this.stopTask = stopTask;
    }

    @Override
    public void run() {
        if (stopTask.seekbar.callback != null) {
            long startTime = System.currentTimeMillis();
            stopTask.seekbar.callback.onColorUpdated(FilterManager.getInstance().applyAdjust(FilterManager.AdjustType.COLOR, stopTask.seekBar.getProgress(), false));
            DebugLog.log("Seekbar change done in: " + (System.currentTimeMillis() - startTime));
        }
    }
}
