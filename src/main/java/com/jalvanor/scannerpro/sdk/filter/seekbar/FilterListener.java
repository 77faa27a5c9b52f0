package com.jalvanor.scannerpro.sdk.filter.seekbar;

import android.graphics.Bitmap;

import com.jalvanor.scannerpro.sdk.filter.FilterManager;

/**
 * Receives the filter previews of the filter menu and its strength seekbar.
 */
public interface FilterListener {
    void onSeekStart();

    /**
     * level is the seekbar progress that the filter preview was made at.
     */
    void onFilterApplied(FilterManager.FilterType filter, int level, Bitmap bitmap);
}
