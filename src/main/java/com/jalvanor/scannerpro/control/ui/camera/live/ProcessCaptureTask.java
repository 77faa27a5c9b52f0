package com.jalvanor.scannerpro.control.ui.camera.live;

import android.graphics.Bitmap;
import android.net.Uri;

import app.scanner.util.DebugLog;
import app.filter.BitmapUtils;

import c.b.a.c_2;
import c.b.a.l;
import c.b.a.g.b_2;
import c.b.a.g.g_2;

import com.jalvanor.scannerpro.control.ui.camera.CaptureFiles;
import com.jalvanor.scannerpro.control.ui.camera.imaging.BitmapSaver;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

/**
 * Runs on the save-file handler: decodes the full JPEG at page size and writes it to a new page
 * URI.
 */
class ProcessCaptureTask implements Runnable {
    final DecodeCaptureTask decodeTask;

    ProcessCaptureTask(DecodeCaptureTask decodeTask) {
        this.decodeTask = decodeTask;
    }

    @Override
    public void run() {
        //get the uri the page image is written to
        try {
            // The file id is the current time in milliseconds, so two captures within the same
            // millisecond would share a URI.
            String id = String.valueOf(System.currentTimeMillis());
            Uri uri = CaptureFiles.createPageUri(id);
            // The URI is recorded before the file is written, so the list of URIs can get ahead of
            // the files that actually exist.
            decodeTask.callbackFragment.fragment.addPageUri(uri);


            //resize
            BitmapUtils.PageSize pageSize = EasyScannerApplication.getPageSize();
            l<Bitmap> fullSizeRequest = c_2.b(EasyScannerApplication.getAppContext())
                    .b()
                    .a(decodeTask.jpegData)
                    .a(g_2.g());
            b_2<Bitmap> target = fullSizeRequest.b(pageSize.getWidth(), pageSize.getHeight());
            // Blocks this worker thread until decoding finishes, which is why it must not run on
            // the UI thread.
            Bitmap fullRes = target.get();

            long startTime = System.currentTimeMillis();
            DebugLog.log("Scan pic time0: " + (System.currentTimeMillis() - startTime));
            BitmapSaver.saveBitmap(fullRes, uri);

            // Hands the target back to the image loader once saved, releasing the full-size
            // bitmap.
            c_2.b(EasyScannerApplication.getAppContext()).a(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
