/*
 * Prepares the crop screen on the UI thread once OpenCV is ready. It scales the shared page bitmap
 * to fit the display view, installs it in both views, records the centring offsets and maps the
 * stored corners into view coordinates, the reverse of what CropBorderTask applies later. It ends
 * by showing the crop view, setting initAllowed and dismissing the progress dialogs.
 */
package com.jalvanor.scannerpro.control.ui.crop;

import android.graphics.Bitmap;
import android.view.View;

import app.filter.BitmapUtils;
import app.filter.PaperDetector;
import app.scanner.util.DebugLog;

import com.jalvanor.scannerpro.control.ui.effect.EffectModel;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

import java.util.ArrayList;

import org.opencv.core.Point;
import org.opencv.core.Size;

class InitCropRunnable implements Runnable {
    final InitOpenCvCallback loaderCallback;

    InitCropRunnable(InitOpenCvCallback initOpenCvCallback) {
        this.loaderCallback = initOpenCvCallback;
    }

    @Override
    public void run() {
        loaderCallback.activity.progressHelper.showMaster();
        EffectModel effectProcessor = EasyScannerApplication.getEffectProcessor();
        Bitmap bitmap = effectProcessor.getBitmap();
        // With no page bitmap there is nothing to crop, so the screen closes.
        if (bitmap == null) {
            loaderCallback.activity.progressHelper.dismissAll();
            loaderCallback.activity.finish();
            return;
        }
        Bitmap resized_bitmap = BitmapUtils.scaleBitmap(bitmap,
                loaderCallback.activity.displayCropView.getWidth(), loaderCallback.activity.displayCropView.getHeight());

        loaderCallback.activity.displayCropView.setBackground(resized_bitmap);
        loaderCallback.activity.cropView.setDisplayBitmap(resized_bitmap);

        // The offsets centre the scaled bitmap; a 1080×1600 view with a 1080×1440 bitmap gives
        // offsetX 0 and offsetY 80.
        loaderCallback.activity.offsetX = (loaderCallback.activity.displayCropView.getWidth() -
                resized_bitmap.getWidth()) / 2;
        loaderCallback.activity.offsetY = (loaderCallback.activity.displayCropView.getHeight() -
                resized_bitmap.getHeight()) / 2;
        DebugLog.log("Init d = [" + loaderCallback.activity.offsetX + " , " + loaderCallback.activity.offsetY + "]");
        // Stored corners are rescaled from the processor's size to the scaled bitmap, then shifted
        // by the offsets into view space.
        ArrayList<Point> points = PaperDetector.scalePoints(effectProcessor.getCorners(),
                effectProcessor.size, new Size(resized_bitmap.getWidth(), resized_bitmap.getHeight()));
        for (Point p : points) {
            p.x += loaderCallback.activity.offsetX;
            p.y += loaderCallback.activity.offsetY;
        }

        // updatePoints also records these corners as the restore point, and the boundary keeps
        // drags on the displayed image.
        loaderCallback.activity.cropView.updatePoints(points);
        loaderCallback.activity.cropView.setBoundary(resized_bitmap.getWidth(), resized_bitmap.getHeight());
        loaderCallback.activity.cropView.setVisibility(View.VISIBLE);
        loaderCallback.activity.initAllowed = true;
        loaderCallback.activity.progressHelper.dismissAll();
    }
}
