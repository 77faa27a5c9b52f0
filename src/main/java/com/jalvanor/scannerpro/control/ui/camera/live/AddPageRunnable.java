/*
 * Runs on the UI thread after a thumbnail is decoded. It records a new page in the host's page
 * list, hides the loading overlay, and shows the thumbnail and the updated page count. It then
 * releases the Glide request that produced the bitmap.
 */
package com.jalvanor.scannerpro.control.ui.camera.live;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.jalvanor.scannerpro.control.ui.camera.ScanPage;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

import java.util.ArrayList;

class AddPageRunnable implements Runnable {

    final LiveCameraFragment fragment;
    final FutureTarget<Bitmap> target;
    final Bitmap bitmap;

    AddPageRunnable(LiveCameraFragment fragment, Bitmap bitmap, FutureTarget<Bitmap> target) {
        this.fragment = fragment;
        this.bitmap = bitmap;
        this.target = target;
    }

    @Override
    public void run() {
        ArrayList<ScanPage> pages = fragment.getCapturedPages();
        if (pages != null) {
            pages.add(new ScanPage(fragment.activity));
        }
        fragment.hideLoading();
        fragment.previewImage.setImageBitmap(bitmap);
        // The count comes from reading the list again, so it includes the page just added.
        fragment.previewCountText.setText(String.valueOf(fragment.getCapturedPages().size()));

        if (target != null) {
            Glide.with(EasyScannerApplication.getAppContext()).clear(target);
        }
    }
}
