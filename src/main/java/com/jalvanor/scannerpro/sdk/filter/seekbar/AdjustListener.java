package com.jalvanor.scannerpro.sdk.filter.seekbar;

import android.graphics.Bitmap;

import com.jalvanor.scannerpro.sdk.filter.FilterManager;

/**
 * Receives the brightness, contrast and saturation previews and the final image on release.
 */
public interface AdjustListener {
    void onSeekStart();

    /**
     * Called while dragging with the preview for the current progress; onAdjustFinished follows on
     * release.
     */
    void onAdjusted(FilterManager.AdjustType type, int progress, Bitmap bitmap);

    void onAdjustFinished(FilterManager.AdjustType type, int progress, Bitmap bitmap);
}
