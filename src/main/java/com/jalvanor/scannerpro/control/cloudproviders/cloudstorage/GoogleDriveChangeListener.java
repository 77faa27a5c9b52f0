package com.jalvanor.scannerpro.control.cloudproviders.cloudstorage;

import com.google.android.gms.drive.events.ChangeEvent;
import com.google.android.gms.drive.events.ChangeListener;

/**
 * Releases the upload waiting in GoogleDriveProvider.uploadFile once Drive reports the new file.
 */
class GoogleDriveChangeListener implements ChangeListener {
    final GoogleDriveProvider provider;

    GoogleDriveChangeListener(GoogleDriveProvider p) {
        provider = p;
    }

    @Override
    public void onChange(ChangeEvent event) {
        // Any change event releases the wait; the event itself is not inspected.
        provider.uploadLatch.countDown();
    }
}
