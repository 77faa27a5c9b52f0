/*
 * Places the scanned bitmap into the crop screen. It scales the bitmap to the display view,
 * centres it, maps the stored corners onto it and shows the crop overlay. When the scanned bitmap
 * or the display view is missing, it only closes the progress dialogs and finishes the activity.
 */
package com.jalvanor.scannerpro.control.ui.crop;

import android.graphics.Bitmap;
import android.view.View;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

import java.util.ArrayList;

import org.opencv.core.Point;
import org.opencv.core.Size;

import app.filter.BitmapUtils;
import app.filter.PaperDetector;
import app.scanner.util.DebugLog;

class RestoreImageRunnable implements Runnable {
    final CropBorderActivity.RestoreState owner;

    RestoreImageRunnable(CropBorderActivity.RestoreState owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.scanned != null && owner.activity.displayCropView != null) {
            Bitmap adjusted = BitmapUtils.scaleBitmap(owner.scanned, owner.activity.displayCropView.getWidth(),
                    owner.activity.displayCropView.getHeight());
            DebugLog.log("Set image afte scan: " + adjusted.getWidth() + " - " + adjusted.getHeight());
            owner.activity.displayCropView.setBackground(adjusted);
            // Half the spare width and height centre the image. For example, a 1080x1920 view with
            // a 1080x1440 bitmap gives offsetX 0 and offsetY 240.
            owner.activity.offsetX = (owner.activity.displayCropView.getWidth() - adjusted.getWidth()) / 2;
            owner.activity.offsetY = (owner.activity.displayCropView.getHeight() - adjusted.getHeight()) / 2;
            DebugLog.log("Init d = [" + owner.activity.offsetX + " , " + owner.activity.offsetY + "]");

            // The processor's corners are in owner.size coordinates, so they are mapped to the
            // scaled bitmap's size before the centring shift.
            ArrayList<Point> newCorners = PaperDetector.scalePoints(
                    EasyScannerApplication.getEffectProcessor().getCorners(),
                    owner.size,
                    new Size(adjusted.getWidth(), adjusted.getHeight()));

            // shift the corners by the offset of the centered image
            for (Point point : newCorners) {
                point.x += owner.activity.offsetX;
                point.y += owner.activity.offsetY;
            }

            owner.activity.cropView.setDisplayBitmap(adjusted);
            owner.activity.cropView.updatePoints(newCorners);
            owner.activity.cropView.setBoundary(adjusted.getWidth(), adjusted.getHeight());
            owner.activity.cropView.setVisibility(View.VISIBLE);
            // initAllowed becomes true only after the crop view holds the bitmap, the points and
            // the boundary.
            owner.activity.initAllowed = true;

            owner.activity.progressHelper.dismissAll();
        } else {
            owner.activity.progressHelper.dismissAll();
            owner.activity.finish();
        }
    }
}
