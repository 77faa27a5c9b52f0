/*
 * Background step of a crop-dialog rotate: it turns the preview 90 degrees, rotates the page once,
 * lays the preview out again and re-enables the buttons.
 */
package com.jalvanor.scannerpro.control.ui.filter.crop;

import com.jalvanor.scannerpro.sdk.filter.FilterManager;

class RotateTask implements Runnable {
    final CropDialog owner;

    RotateTask(CropDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.previewBitmap = FilterManager.getInstance().rotateBitmap(this.owner.previewBitmap, 90.0d);
        this.owner.page.rotate();
        this.owner.showPreview(this.owner.previewBitmap);
        this.owner.busy = false;
    }
}
