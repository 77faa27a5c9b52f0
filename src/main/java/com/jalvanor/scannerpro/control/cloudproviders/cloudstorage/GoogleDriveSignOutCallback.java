package com.jalvanor.scannerpro.control.cloudproviders.cloudstorage;

import android.util.Log;

import com.jalvanor.scannerpro.control.cloudproviders.CloudProvider;

/**
 * Used when signing out while not connected: the client connects first, and on success the
 * account is cleared, the client disconnected and the folder cache dropped.
 */
class GoogleDriveSignOutCallback implements CloudProvider.AuthCallback {
    final GoogleDriveProvider provider;

    GoogleDriveSignOutCallback(GoogleDriveProvider p) {
        provider = p;
    }

    @Override
    public void onError(String message) {
        // On failure nothing is cleared, and the stored flag stays as it was.
        Log.d("easy_scanner", "GoogleDrive sign out error");
    }

    @Override
    public void onSuccess() {
        provider.googleApiClient.clearDefaultAccountAndReconnect();
        provider.googleApiClient.disconnect();
        // Dropped so the next connection does not reuse the folder found under the old account.
        provider.driveFolder = null;
        provider.setSignedIn(false);
    }
}
