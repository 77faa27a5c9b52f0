/*
 * Background work behind OcrDialog.startOcr: loads the dialog's page image through Glide at the
 * _100 page size, blocking this thread until it arrives, and passes the bitmap to VisionTextReader
 * with the dialog's result callback. A failed load still reports an empty result, so the
 * recognizing message is replaced.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

import app.filter.BitmapUtils;
import app.scanner.util.DebugLog;
import app.ocr.text.TextResult;
import app.ocr.text.VisionTextReader;

import java.util.ArrayList;

class OcrRunnable implements Runnable {
    final OcrDialog dialog;
    OcrRunnable(OcrDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void run() {
        EasyScannerApplication.prepareBackgroundTask();
        try {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(EasyScannerApplication.getAppContext())
                    .asBitmap();
            requestBuilder.load(dialog.document.getImageFile().getAbsolutePath());
            requestBuilder.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE));
            // get() waits for the load to finish, which is why this runs on its own thread rather
            // than the main one.
            Bitmap bitmap = requestBuilder.into(BitmapUtils.PageSize._100.getWidth(), BitmapUtils.PageSize._100.getHeight()).get();
            DebugLog.log("start readText: "+bitmap);
            VisionTextReader.getInstance(dialog.activity).readText(bitmap,dialog.resultCallback);
        }catch (Exception e){
            e.printStackTrace();
            // No text comes of a failed load or recognition: the dialog shows its no-text message.
            dialog.resultCallback.onTextRecognized(new ArrayList<TextResult>());
        }
    }
}
