/*
 * Clears Glide's disk cache; EffectModel.recycle runs it on a new thread, as Glide requires disk
 * clearing off the main thread.
 */
package com.jalvanor.scannerpro.control.ui.effect;

import com.bumptech.glide.Glide;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

class ClearGlideCacheRunnable implements Runnable {
    final EffectModel model;

    ClearGlideCacheRunnable(EffectModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        Glide.get(EasyScannerApplication.getAppContext()).clearDiskCache();
    }
}
