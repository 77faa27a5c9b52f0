/*
 * Completion callback that SaveTask passes to MediaScannerConnection.scanFile for image saves to
 * the gallery. It receives each scanned path and ignores it.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.media.MediaScannerConnection;
import android.net.Uri;

class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

    final SaveTask task;

    ScanCompletedListener(SaveTask saveTask) {
        task = saveTask;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
    }
}
