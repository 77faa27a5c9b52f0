/*
 * Finishes a sign-out requested while no session existed: once sign-in succeeds, it logs out and
 * clears the session.
 */
package com.jalvanor.scannerpro.control.cloudproviders.cloudstorage;

import android.util.Log;

import com.jalvanor.scannerpro.control.cloudproviders.CloudProvider;

class OneDriveSignOutCallback implements CloudProvider.AuthCallback {
    final OneDriveProvider provider;

    OneDriveSignOutCallback(OneDriveProvider p) {
        provider = p;
    }

    @Override
    public void onError(String message) {
        // Only logs; the provider already marked itself signed out before the sign-in began.
        Log.d("easy_scanner", "OneDrive sign out error");
    }

    @Override
    public void onSuccess() {
        provider.session.getAuthenticator().logout();
        Log.d("easy_scanner", "OneDrive sign out success");
        provider.session = null;
        provider.setSignedIn(false);
    }
}
