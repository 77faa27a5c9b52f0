/*
 * Receives the result of loginAndBuildClient started by OneDriveProvider.signIn, updates the
 * provider's signed-in state and forwards the outcome to the AuthCallback held in
 * provider.callback.
 */
package com.jalvanor.scannerpro.control.cloudproviders.cloudstorage;

import android.util.Log;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;

class OneDriveSignInCallback implements ICallback<IOneDriveClient> {
    final OneDriveProvider provider;

    OneDriveSignInCallback(OneDriveProvider p) {
        provider = p;
    }

    @Override public void failure(ClientException e) {
        Log.d("easy_scanner", "OneDrive sign in fail");
        provider.setSignedIn(false);
        e.printStackTrace();
        provider.callback.onError("OneDrive sign in fail");
    }

    @Override public void success(IOneDriveClient session) {
        Log.d("easy_scanner", "OneDrive sign in success");
        provider.setSignedIn(true);
        // The session is stored before onSuccess, because the sign-out and upload callbacks rely
        // on it being set.
        provider.session = session;
        provider.callback.onSuccess();
    }
}
