/*
 * Keeps the provider, the activity and the file list from upload until the sign-in result arrives.
 * On success, it passes them unchanged to startUploadService.
 */
package com.jalvanor.scannerpro.control.cloudproviders.cloudstorage;

import android.app.Activity;
import android.util.Log;

import com.jalvanor.scannerpro.control.cloudproviders.CloudProvider;

import java.util.ArrayList;

/**
 * Defers an upload until sign-in succeeds. On failure it only logs, so these files are dropped.
 */
class UploadAfterSignInCallback implements CloudProvider.AuthCallback {
    final CloudProvider provider;
    final Activity activity;
    final ArrayList<String> files;

    UploadAfterSignInCallback(CloudProvider p, Activity a, ArrayList<String> f) {
        provider = p;
        activity = a;
        files = f;
    }

    @Override
    public void onError(String message) {
        Log.d("easy_scanner", provider.getDisplayName() + " can not sign in! Upload failed");
    }

    @Override
    public void onSuccess() {
        // This can run off the main thread, as CloudProvider.signIn allows.
        provider.startUploadService(activity, files);
    }
}
