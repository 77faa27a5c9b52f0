package com.jalvanor.scannerpro.control.ui.effect;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

/**
 * Drops the shared effect processor when run.
 */
class ReleaseAppRunnable implements Runnable {
    final EffectActivity activity;

    ReleaseAppRunnable(EffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EasyScannerApplication.releaseEffectProcessor();
    }
}
