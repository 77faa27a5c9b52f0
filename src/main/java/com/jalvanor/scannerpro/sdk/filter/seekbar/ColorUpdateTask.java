/*
 * Applies one COLOR adjustment at the position captured when posted, with the last flag true, and
 * hands the result to onColorUpdated. Unlike the brightness and contrast tasks, it reports neither
 * type nor position.
 */
package com.jalvanor.scannerpro.sdk.filter.seekbar;

import app.scanner.util.DebugLog;

import com.jalvanor.scannerpro.sdk.filter.FilterManager;

class ColorUpdateTask implements Runnable {

    final ColorSeekbar seekbar;
    final int progress;

    ColorUpdateTask(ColorSeekbar seekbar, int progress) {
        this.seekbar = seekbar;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (seekbar.callback != null) {
            long startTime = System.currentTimeMillis();
            seekbar.callback.onColorUpdated(FilterManager.getInstance().applyAdjust(FilterManager.AdjustType.COLOR, progress, true));
            DebugLog.log("Seekbar change done in: " + (System.currentTimeMillis() - startTime));
        }
        // Cleared even without a listener, so the bar can post again.
        seekbar.pendingUpdate = null;
    }
}
