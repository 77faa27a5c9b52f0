/*
 * Loads a page's thumbnail file into its PageFragment's image view with Glide, as a bitmap with a
 * cross-fade. PageFragment.loadPreview runs it on the UI thread after the view is created.
 */
package com.jalvanor.scannerpro.control.ui.filter.preview;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

import java.io.File;

class PreviewLoader implements Runnable {

    final PageFragment fragment;

    PreviewLoader(PageFragment pageFragment) {
        this.fragment = pageFragment;
    }

    @Override
    public void run() {
        // The file's modification time is the cache signature, so an edited page is reloaded
        RequestBuilder<Bitmap> request = Glide.with(EasyScannerApplication.getAppContext()).asBitmap();
        request.load(fragment.page.getThumbUri());
        request.transition(BitmapTransitionOptions.withCrossFade());
        // Skipping the memory cache means each load goes through the disk cache, where the
        // signature below decides whether the stored result still matches the file.
        request.apply(RequestOptions.skipMemoryCacheOf(true));
        // RESOURCE caches only the decoded, transformed result, not the original file data.
        request.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE));
        request.apply(new RequestOptions().signature(new ObjectKey(String.valueOf(new File(fragment.page.getThumbUri().getPath()).lastModified()))));
        request.into(fragment.imageView);
    }
}
