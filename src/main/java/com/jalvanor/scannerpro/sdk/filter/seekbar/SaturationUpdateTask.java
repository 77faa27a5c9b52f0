/*
 * Computes the saturation adjustment at the captured progress through the FilterManager singleton,
 * hands the bitmap to onAdjusted, and writes the time the call took to the debug log.
 */
package com.jalvanor.scannerpro.sdk.filter.seekbar;

import app.scanner.util.DebugLog;

import com.jalvanor.scannerpro.sdk.filter.FilterManager;

/**
 * Saturation preview for one drag position; the true flag marks it as a preview.
 */
class SaturationUpdateTask implements Runnable {

    final SaturationSeekbar seekbar;
    /**
     * Captured when the task is made, so each new drag position needs a new task.
     */
    final int progress;

    SaturationUpdateTask(SaturationSeekbar seekbar, int progress) {
        this.seekbar = seekbar;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (seekbar.callback != null) {
            long startTime = System.currentTimeMillis();
            seekbar.callback.onAdjusted(FilterManager.AdjustType.SATURATION, progress
                    , FilterManager.getInstance().applyAdjust(FilterManager.AdjustType.SATURATION, progress, true));
            DebugLog.log("Seekbar change done in: " + (System.currentTimeMillis() - startTime));
        }
        // Cleared only after the work, so pendingUpdate stays set while the adjustment runs; it is
        // also cleared when no callback is set.
        seekbar.pendingUpdate = null;
    }
}
