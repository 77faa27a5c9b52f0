package com.jalvanor.scannerpro.sdk.filter;

import android.graphics.Bitmap;

/**
 * Frees a bitmap's pixels once it is no longer shown or saved.
 */
public class BitmapRecycler {

    public static void recycle(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped, so a second call does nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
