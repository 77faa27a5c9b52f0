package com.jalvanor.scannerpro.sdk.filter.seekbar;

import android.graphics.Bitmap;

/**
 * Receives the colour previews of ColorSeekbar.
 */
public interface ColorListener {
    /**
     * Marks the start of a drag. The previews of that drag then arrive through onColorUpdated.
     */
    void onSeekStart();

    void onColorUpdated(Bitmap bitmap);
}
