package com.jalvanor.scannerpro.control.ui.camera.live;

import android.graphics.Bitmap;

import app.scanner.util.DebugLog;

import c.b.a.c_2;
import c.b.a.l;
import c.b.a.g.b_2;
import c.b.a.g.g_2;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

/**
 * Runs on the background handler: makes a small preview from the JPEG bytes, then queues the
 * full-size save.
 */
class DecodeCaptureTask implements Runnable {
    final NativeCameraCallback callbackFragment;
    final byte[] jpegData;

    DecodeCaptureTask(NativeCameraCallback callbackFragment, byte[] jpegData) {
        this.callbackFragment = callbackFragment;
        this.jpegData = jpegData;
    }

    @Override
    public void run() {
        DebugLog.log("Capture time: " + (System.currentTimeMillis() - callbackFragment.fragment.lastCaptureTime));
        callbackFragment.fragment.lastCaptureTime = System.currentTimeMillis();

        l<Bitmap> previewRequester = c_2.b(EasyScannerApplication.getAppContext())
                .b()
                .a(jpegData)
                .a(g_2.g());
        // The preview is requested at 200 by 200 only; the full-resolution decode is done later in
        // ProcessCaptureTask.
        b_2<Bitmap> previewGlideTarget = previewRequester.b(200, 200);

        try {
            Bitmap previewBitmap = previewGlideTarget.get();
            callbackFragment.fragment.showCapturedPreview(previewBitmap, previewGlideTarget);

            // The save is queued only after the preview succeeds, so a failed preview decode also
            // means no page file is written.
            EasyScannerApplication.getSaveFileHandler().post(new ProcessCaptureTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
