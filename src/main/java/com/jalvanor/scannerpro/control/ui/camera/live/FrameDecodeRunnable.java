/*
 * Runs on the background handler for each captured picture. It decodes a small thumbnail from the
 * encoded bytes, hands it to the fragment, then queues the full-size save on the save-file
 * handler.
 */
package com.jalvanor.scannerpro.control.ui.camera.live;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

import app.scanner.util.DebugLog;

class FrameDecodeRunnable implements Runnable{

    final byte [] data;
    final PictureCallback callback;

    FrameDecodeRunnable(PictureCallback callback, byte[] data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public void run() {
        // Logs the time since takePicture stamped the clock, then restarts the clock.
        DebugLog.log("Capture time: "  + (System.currentTimeMillis() - callback.fragment.lastCaptureTime));
        callback.fragment.lastCaptureTime = System.currentTimeMillis();
        RequestBuilder<Bitmap> requestBuilder = Glide.with(EasyScannerApplication.getAppContext()).asBitmap();
        requestBuilder.load(data);

        requestBuilder.apply(RequestOptions.skipMemoryCacheOf(true));
        // submit returns a future for a 200 by 200 request, and get() blocks this background
        // thread until Glide has decoded it.
        FutureTarget<Bitmap> imageTarget = requestBuilder.submit(200, 200);
        try {
            callback.fragment.onPictureReady(imageTarget.get(), imageTarget);
            // Only reached once the thumbnail succeeded; if any step fails, the exception is
            // printed and no save is queued for this picture.
            EasyScannerApplication.getSaveFileHandler().post(new PictureSaveRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
