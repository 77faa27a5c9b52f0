/*
 * Runnable that passes a finished bitmap to whichever filter page the owning fragment currently
 * shows. If no page is current when it runs, the bitmap is dropped and nothing is shown.
 */
package com.jalvanor.scannerpro.control.ui.filter;

import android.graphics.Bitmap;

import com.jalvanor.scannerpro.control.ui.filter.preview.PageFragment;

import app.scanner.util.DebugLog;

class BitmapPreviewTask implements Runnable {
    final FilterFragment owner;
    final Bitmap bitmap;

    BitmapPreviewTask(FilterFragment owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        PageFragment pageView = owner.getCurrentFilterView();
        DebugLog.log("Seekbar progress set bitmap: ");
        if (pageView != null) {
            DebugLog.log("Seekbar progress set bitmap: ");
            pageView.showBitmap(this.bitmap);
        }
    }

}
