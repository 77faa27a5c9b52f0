/*
 * Applies the seekbar's current filter at the captured level through applyFilterDirect with the
 * true flag, then passes the bitmap to onFilterApplied and logs the time the call took.
 */
package com.jalvanor.scannerpro.sdk.filter.seekbar;

import app.scanner.util.DebugLog;

import com.jalvanor.scannerpro.sdk.filter.FilterManager;

/**
 * Filter preview for one drag position, on the page the filter menu last filtered.
 */
class FilterUpdateTask implements Runnable {

    final FilterSeekbar seekbar;
    /**
     * Fixed when the task is made, so later drags don't change this task's level.
     */
    final int progress;

    FilterUpdateTask(FilterSeekbar seekbar, int progress) {
        this.seekbar = seekbar;
        this.progress = progress;
    }

    @Override
    public void run() {
        // With no filter chosen there is nothing to preview, but pendingUpdate is still cleared
        // below.
        if (seekbar.callback != null && seekbar.currentFilter != null) {
            long startTime = System.currentTimeMillis();
            seekbar.callback.onFilterApplied(seekbar.currentFilter, progress
                    , FilterManager.getInstance().applyFilterDirect(seekbar.currentFilter, progress, true));
            DebugLog.log("Seekbar change done in: " + (System.currentTimeMillis() - startTime));
        }
        seekbar.pendingUpdate = null;
    }
}
