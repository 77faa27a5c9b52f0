/*
 * Applies one contrast adjustment at the position captured when posted, passing true as the last
 * flag of applyAdjust. It reports the type, position and result through onAdjusted.
 */
package com.jalvanor.scannerpro.sdk.filter.seekbar;

import app.scanner.util.DebugLog;

import com.jalvanor.scannerpro.sdk.filter.FilterManager;

class ContrastUpdateTask implements Runnable {

    final ContrastSeekbar seekbar;
    final int progress;

    ContrastUpdateTask(ContrastSeekbar seekbar, int progress) {
        this.seekbar = seekbar;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (seekbar.callback != null) {
            long startTime = System.currentTimeMillis();
            seekbar.callback.onAdjusted(FilterManager.AdjustType.CONTRAST, progress
                    , FilterManager.getInstance().applyAdjust(FilterManager.AdjustType.CONTRAST, progress, true));
            DebugLog.log("Seekbar change done in: " + (System.currentTimeMillis() - startTime));
        }
        // Cleared whether or not a listener exists, so the seekbar can post the next drag
        // position.
        seekbar.pendingUpdate = null;
    }
}
