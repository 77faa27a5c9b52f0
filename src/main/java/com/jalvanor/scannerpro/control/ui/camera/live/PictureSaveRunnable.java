/*
 * Runs on the save-file handler after a thumbnail has been produced. It creates a page URI named
 * after the current time and records it on the fragment. It then decodes the same bytes again at
 * the app's page size and writes that bitmap to the URI. Any failure is printed and swallowed.
 */
package com.jalvanor.scannerpro.control.ui.camera.live;

import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.jalvanor.scannerpro.control.ui.camera.PageFileHelper;
import com.jalvanor.scannerpro.control.ui.camera.image.BitmapSaver;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

import app.scanner.util.DebugLog;
import app.filter.BitmapUtils.PageSize;

class PictureSaveRunnable implements Runnable {

    final FrameDecodeRunnable decodeRunnable;
    PictureSaveRunnable(FrameDecodeRunnable decodeRunnable) {
        this.decodeRunnable = decodeRunnable;
    }

    @Override
    public void run() {
        try {
            Uri pageUri = PageFileHelper.createPageUri(String.valueOf(System.currentTimeMillis()));
            // The URI is recorded before the write, so pageUris can list a page whose file is not
            // written yet.
            decodeRunnable.callback.fragment.addPageUri(pageUri);
            PageSize pageSize = EasyScannerApplication.getPageSize();

            RequestBuilder<Bitmap> requestBuilder = Glide.with(EasyScannerApplication.getAppContext()).asBitmap();
            requestBuilder.load(decodeRunnable.data);
            requestBuilder.apply(RequestOptions.skipMemoryCacheOf(true));
            // Requests a bitmap sized for the page size's width and height; get() blocks this
            // thread until Glide has decoded it.
            FutureTarget<Bitmap> imageTarget = requestBuilder.submit(pageSize.getWidth(), pageSize.getHeight());
            Bitmap bitmap = imageTarget.get();

            long oldTime = System.currentTimeMillis();
            DebugLog.log("Scan pic time0: " + (System.currentTimeMillis() - oldTime));

            BitmapSaver.saveBitmap(bitmap, pageUri);

            // Clearing the target once the bitmap is saved releases the request's resources back
            // to Glide.
            Glide.with(EasyScannerApplication.getAppContext()).clear(imageTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
