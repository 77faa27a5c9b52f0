/*
 * Glide target that receives the page image loaded for the crop dialog. It turns the bitmap by the
 * page's stored rotation when that rotation is non-zero, then stores and shows it as the dialog's
 * preview.
 */
package com.jalvanor.scannerpro.control.ui.filter.crop;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.jalvanor.scannerpro.sdk.filter.FilterManager;

class CropBitmapTarget extends SimpleTarget<Bitmap> {
    final CropDialog owner;

    CropBitmapTarget(CropDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
        double angle = this.owner.page.getRotation();
        if (angle != 0.0d) {
            resource = FilterManager.getInstance().rotateBitmap(resource, angle);
        }
        // Kept on the dialog so that later rotate and apply steps work from this already-rotated
        // bitmap.
        this.owner.previewBitmap = resource;
        this.owner.showPreview(this.owner.previewBitmap);
    }
}
