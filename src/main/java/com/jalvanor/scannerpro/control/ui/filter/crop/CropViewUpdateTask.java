/*
 * Fits the preview bitmap into the crop view and places the crop corners over it. Corners come
 * from the dialog's cropPoints, or from the page's stored points when none are set. They are
 * scaled from page size to the fitted bitmap's size and then shifted by centring offsets, which
 * are stored on the dialog so pagePoints and reset can undo them. The task ends by hiding the
 * loading overlay that rotate and apply show.
 */
package com.jalvanor.scannerpro.control.ui.filter.crop;

import android.graphics.Bitmap;
import android.view.View;

import app.filter.PaperDetector;

import java.util.ArrayList;

import app.scanner.util.DebugLog;
import app.filter.BitmapUtils;

import org.opencv.core.Point;
import org.opencv.core.Size;

class CropViewUpdateTask implements Runnable {
    final CropDialog owner;
    final Bitmap bitmap;

    CropViewUpdateTask(CropDialog owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // Reads the view's current size, so it must run after the view has been measured.
        Bitmap resizeBitmap = BitmapUtils.scaleBitmapToFit(this.bitmap, this.owner.displayCropView.getWidth(), this.owner.displayCropView.getHeight());
        DebugLog.log("displayCropView: " + this.owner.displayCropView.getWidth() + ", " + this.owner.displayCropView.getHeight());
        DebugLog.log("Cropview mapped resizeBitmap: " + resizeBitmap.getWidth() + ", " + resizeBitmap.getHeight());
        ArrayList<Point> cPoints = PaperDetector.scalePoints(this.owner.cropPoints == null ? this.owner.page.getPoints() : this.owner.cropPoints, this.owner.page.getSize(), new Size(resizeBitmap.getWidth(), resizeBitmap.getHeight()));
        // For example, a view 1080 by 1500 with a fitted bitmap 1080 by 810 gives offsetX 0 and
        // offsetY 345.
        this.owner.offsetX = (float) ((this.owner.displayCropView.getWidth() - resizeBitmap.getWidth()) / 2.0d);
        this.owner.offsetY = (float) ((this.owner.displayCropView.getHeight() - resizeBitmap.getHeight()) / 2.0d);
        // shift the points from bitmap space into the centred, padded view space
        for (Point p : cPoints) {
            p.x += this.owner.offsetX + this.owner.padding;
            p.y += this.owner.offsetY + this.owner.padding;
            DebugLog.log("[x,y] = [" + p.x + ", " + p.y + "]");
        }
        this.owner.pageCropView.setDisplayBitmap(resizeBitmap);
        this.owner.pageCropView.updatePoints(cPoints);
        this.owner.pageCropView.setBoundary(resizeBitmap.getWidth(), resizeBitmap.getHeight());
        this.owner.displayCropView.setBackground(resizeBitmap);
        this.owner.loadingView.setVisibility(View.GONE);
    }
}
