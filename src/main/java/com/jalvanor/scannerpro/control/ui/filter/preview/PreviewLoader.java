package com.jalvanor.scannerpro.control.ui.filter.preview;

import android.graphics.Bitmap;

import c.b.a.c.b.q;
import c.b.a.c.d.a.f_2;
import c.b.a.g.g_2;
import c.b.a.l;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

import java.io.File;

/**
 * Builds the image request for one page; run on the UI thread through PageFragment.loadPreview.
 */
class PreviewLoader implements Runnable {

    final PageFragment fragment;

    PreviewLoader(PageFragment pageFragment) {
        this.fragment = pageFragment;
    }

    @Override
    public void run() {
        // The file's modification time is the cache signature, so an edited page is reloaded
        l<Bitmap> request = c.b.a.c_2.b(EasyScannerApplication.getAppContext()).b();
        request.a(fragment.page.getThumbUri());
        request.a(f_2.d());
        request.a(g_2.g());
        request.a(g_2.b(q.d));
        // Same file with a new modification time gives a new signature, so a stale cached bitmap
        // is not reused.
        request.a(new g_2().a(new c.b.a.h.b_2(String.valueOf(new File(fragment.page.getThumbUri().getPath()).lastModified()))));
        request.a(fragment.imageView);
    }
}
