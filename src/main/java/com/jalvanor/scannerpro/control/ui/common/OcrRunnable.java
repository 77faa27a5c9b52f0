package com.jalvanor.scannerpro.control.ui.common;

import android.graphics.Bitmap;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

import app.filter.BitmapUtils;
import app.scanner.util.DebugLog;
import app.ocr.text.VisionTextReader;

/**
 * Loads the page image off the UI thread and hands it to the text reader.
 */
class OcrRunnable implements Runnable {
    final OcrDialog dialog;
    OcrRunnable(OcrDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void run() {
        EasyScannerApplication.prepareBackgroundTask();
        try {
            c.b.a.l<Bitmap> requestBuilder = c.b.a.c_2.b(EasyScannerApplication.getAppContext())
                    .b();
            requestBuilder.a(dialog.document.getConfigPath().getAbsolutePath());
            requestBuilder.a(c.b.a.g.g_2.b(c.b.a.c.b.q.d));
            // get() blocks this worker thread until the bitmap is decoded at the _100 page size.
            Bitmap bitmap = (Bitmap) requestBuilder.a(BitmapUtils.PageSize._100.getWidth(), BitmapUtils.PageSize._100.getHeight()).get();
            DebugLog.log("start readText: "+bitmap);
            VisionTextReader.getInstance(dialog.activity).readText(bitmap,dialog.resultCallback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
