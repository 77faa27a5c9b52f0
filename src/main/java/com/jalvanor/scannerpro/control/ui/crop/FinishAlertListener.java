/*
 * Dialog click handler that, for any button, releases the application's shared effect processor
 * and then finishes the crop activity.
 */
package com.jalvanor.scannerpro.control.ui.crop;

import android.content.DialogInterface;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

class FinishAlertListener implements DialogInterface.OnClickListener {
    final CropBorderActivity activity;

    FinishAlertListener(CropBorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EasyScannerApplication.releaseEffectProcessor();
        activity.finish();
    }
}
