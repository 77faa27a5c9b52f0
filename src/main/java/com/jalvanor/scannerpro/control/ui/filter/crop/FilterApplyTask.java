/*
 * Background step behind the crop dialog's done button. It warps the preview bitmap by the page's
 * newly set corners, saves that crop over the page's original image, then applies the page's
 * filter at its level and saves the result as the thumbnail. The dialog closes and onApply fires
 * only when the filtered bitmap is not null; otherwise the dialog stays open with busy still set.
 */
package com.jalvanor.scannerpro.control.ui.filter.crop;

import android.graphics.Bitmap;

import app.filter.PaperDetector;
import com.jalvanor.scannerpro.control.ui.camera.image.BitmapSaver;
import com.jalvanor.scannerpro.sdk.filter.BitmapRecycler;
import com.jalvanor.scannerpro.sdk.filter.FilterManager;

import app.filter.BitmapUtils;

import org.opencv.core.Mat;

class FilterApplyTask implements Runnable {
    final CropDialog owner;

    FilterApplyTask(CropDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Mat src = BitmapUtils.bitmapToMat(this.owner.previewBitmap);
        // Points are scaled from page size to the preview's size because the warp runs on the
        // preview bitmap.
        Mat croppedMat = PaperDetector.perspectiveTransform(src, PaperDetector.scalePoints(this.owner.page.getPoints(), this.owner.page.getSize(), src.size()), src.size());
        src.release();
        Bitmap cropped = BitmapUtils.matToBitmap(croppedMat);
        BitmapSaver.saveBitmap(cropped, this.owner.page.getOriginalUri());
        BitmapRecycler.recycle(cropped);
        FilterManager.getInstance().setLevel(this.owner.page.getOutputIndex());
        Mat thumbMat = FilterManager.getInstance().applyFilterToMat(croppedMat, this.owner.page.getFilter(), this.owner.page.getFilterLevel(), false);
        Bitmap result = BitmapUtils.matToBitmap(thumbMat);
        thumbMat.release();
        croppedMat.release();
        if (result != null) {
            BitmapSaver.saveBitmap(result, this.owner.page.getThumbUri());
            BitmapRecycler.recycle(result);
            BitmapRecycler.recycle(this.owner.displayCropView.getBackGround());
            this.owner.dismiss();
            if (this.owner.callback != null) {
                this.owner.callback.onApply();
            }
        }
    }
}
