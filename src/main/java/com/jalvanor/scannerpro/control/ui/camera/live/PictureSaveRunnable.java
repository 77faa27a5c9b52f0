package com.jalvanor.scannerpro.control.ui.camera.live;

import android.graphics.Bitmap;
import android.net.Uri;

import com.jalvanor.scannerpro.control.ui.camera.PageFileHelper;
import com.jalvanor.scannerpro.control.ui.camera.util.BitmapSaver;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

import app.scanner.util.DebugLog;
import app.filter.PageSize;

/**
 * Saves the full-size page on the worker thread. The URI is registered before the file is written,
 * so a failed save still leaves its URI in the list.
 */
class PictureSaveRunnable implements Runnable {

    final FrameDecodeRunnable decodeRunnable;
    PictureSaveRunnable(FrameDecodeRunnable decodeRunnable) {
        this.decodeRunnable = decodeRunnable;
    }

    @Override
    public void run() {
        try {
            // The name comes from the current millisecond; two saves in the same millisecond would
            // share a file.
            Uri pageUri = PageFileHelper.createPageUri(String.valueOf(System.currentTimeMillis()));
            decodeRunnable.callback.fragment.addPageUri(pageUri);
            PageSize pageSize = EasyScannerApplication.getPageSize();

            c.b.a.l<Bitmap> requestBuilder = c.b.a.c_2.b(EasyScannerApplication.getAppContext()).b();
            requestBuilder.a(decodeRunnable.data);
            requestBuilder.a(c.b.a.g.g_2.g());
            // Decodes at the configured page size rather than the 200 by 200 thumbnail size.
            c.b.a.g.b_2<Bitmap> imageTarget = requestBuilder.b(pageSize.getWidth(), pageSize.getHeight());
            Bitmap bitmap = imageTarget.get();

            long oldTime = System.currentTimeMillis();
            DebugLog.log("Scan pic time0: " + (System.currentTimeMillis() - oldTime));

            BitmapSaver.save(bitmap, pageUri);

            // Releases the decoded bitmap target once it is written.
            c.b.a.c_2.b(EasyScannerApplication.getAppContext()).a(imageTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
