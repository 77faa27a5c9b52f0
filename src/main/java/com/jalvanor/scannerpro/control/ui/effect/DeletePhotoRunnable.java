/*
 * Deletes the model's source image through the content resolver, logging its path first; any
 * failure is logged with its stack trace and not rethrown.
 */
package com.jalvanor.scannerpro.control.ui.effect;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

import app.scanner.util.DebugLog;

class DeletePhotoRunnable implements Runnable {
    final EffectModel model;

    DeletePhotoRunnable(EffectModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        try {
            DebugLog.log("Try to delete photo with mUri: " + model.imageUri.getPath());
            EasyScannerApplication.getAppContext().getContentResolver().delete(model.imageUri, null, null);
        } catch (Exception e) {
            // The inner try guards the logging itself, for example when imageUri is null and
            // getPath throws again.
            try {
                DebugLog.log("Cannot delete file with URI path: " + model.imageUri.getPath());
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
                DebugLog.log("Cannot delete captured photo: " + ex.toString());
            }
        }
    }
}
