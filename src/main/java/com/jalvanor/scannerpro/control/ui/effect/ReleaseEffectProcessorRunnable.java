/*
 * Runnable wrapper around EasyScannerApplication.releaseEffectProcessor, so the release can be
 * posted to a handler or thread.
 */
package com.jalvanor.scannerpro.control.ui.effect;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

class ReleaseEffectProcessorRunnable implements Runnable {
    final EffectActivity activity;

    ReleaseEffectProcessorRunnable(EffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EasyScannerApplication.releaseEffectProcessor();
    }
}
