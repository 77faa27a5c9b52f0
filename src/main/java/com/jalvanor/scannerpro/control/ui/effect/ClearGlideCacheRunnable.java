package com.jalvanor.scannerpro.control.ui.effect;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

/**
 * Background job that calls the image library on the app context.
 */
class ClearGlideCacheRunnable implements Runnable {
    final EffectModel model;

    ClearGlideCacheRunnable(EffectModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        c.b.a.c_2.a(EasyScannerApplication.getAppContext()).a();
    }
}
