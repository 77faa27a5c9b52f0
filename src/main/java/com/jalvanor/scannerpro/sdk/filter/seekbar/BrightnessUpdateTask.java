/*
 * Applies one brightness adjustment at the position captured when the task was posted, passing
 * true as the last flag of applyAdjust. It reports the type, position and result through
 * onAdjusted.
 */
package com.jalvanor.scannerpro.sdk.filter.seekbar;

import app.scanner.util.DebugLog;

import com.jalvanor.scannerpro.sdk.filter.FilterManager;

class BrightnessUpdateTask implements Runnable {

    final BrightnessSeekbar seekbar;
    final int progress;

    BrightnessUpdateTask(BrightnessSeekbar seekbar, int progress) {
        this.seekbar = seekbar;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (seekbar.callback != null) {
            long startTime = System.currentTimeMillis();
            seekbar.callback.onAdjusted(FilterManager.AdjustType.BRIGHTNESS, progress
                    , FilterManager.getInstance().applyAdjust(FilterManager.AdjustType.BRIGHTNESS, progress, true));
            DebugLog.log("Seekbar change done in: " + (System.currentTimeMillis() - startTime));
        }
        // Cleared even when there is no listener, so the seekbar can post its next position.
        seekbar.pendingUpdate = null;
    }
}
