/*
 * Background step after a saturation drag ends: it asks the FilterManager singleton for the final
 * saturation adjustment, with the false flag where previews pass true, and hands the bitmap to
 * onAdjustFinished, logging the time taken.
 */
package com.jalvanor.scannerpro.sdk.filter.seekbar;

import app.scanner.util.DebugLog;

import com.jalvanor.scannerpro.sdk.filter.FilterManager;

class SaturationFinalTask implements Runnable {

    final SaturationStopTask stopTask;

    SaturationFinalTask(SaturationStopTask stopTask) {
        this.stopTask = stopTask;
    }

    @Override
    public void run() {
        if (stopTask.seekbar.callback != null) {
            long startTime = System.currentTimeMillis();
            // The position is read when this task runs, not when the drag ended.
            stopTask.seekbar.callback.onAdjustFinished(FilterManager.AdjustType.SATURATION, stopTask.seekBar.getProgress()
                    , FilterManager.getInstance().applyAdjust(FilterManager.AdjustType.SATURATION, stopTask.seekBar.getProgress(), false));
            DebugLog.log("Seekbar change done in: " + (System.currentTimeMillis() - startTime));
        }
    }
}
