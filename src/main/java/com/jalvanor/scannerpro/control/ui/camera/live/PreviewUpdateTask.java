package com.jalvanor.scannerpro.control.ui.camera.live;

import android.graphics.Bitmap;

import c.b.a.c_2;
import c.b.a.g.b_2;

import com.jalvanor.scannerpro.control.ui.camera.ScanPage;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

import java.util.ArrayList;

class PreviewUpdateTask implements Runnable {
    final LiveCameraFragment fragment;
    final Bitmap bitmap;
    final b_2<Bitmap> callback;

    PreviewUpdateTask(LiveCameraFragment fragment, Bitmap bitmap, b_2<Bitmap> callback) {
        this.fragment = fragment;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    /**
     * Each capture adds one ScanPage to the activity's list; the preview count shows that list's
     * size.
     */
    @Override
    public void run() {
        // add a page for the new capture
        ArrayList<ScanPage> pages = fragment.getCapturedPages();
        if (pages != null) {
            pages.add(new ScanPage(fragment.liveCameraActivity));
        }

        // update UI
        fragment.hideLoading();
        fragment.preview.setImageBitmap(bitmap);
        fragment.pageCountText.setText(String.valueOf(fragment.getCapturedPages().size()));

        // clean up
        if (callback != null) {
            // Releases the preview target after its bitmap has been handed to the ImageView.
            c_2.b(EasyScannerApplication.getAppContext()).a(callback);
        }
    }
}
