/*
 * Resumes an upload that OneDriveProvider.upload deferred. Once sign-in succeeds, it starts the
 * upload service with the stored activity and file list. On an error it only logs, so the files
 * are not uploaded.
 */
package com.jalvanor.scannerpro.control.cloudproviders.cloudstorage;

import android.app.Activity;
import android.util.Log;

import com.jalvanor.scannerpro.control.cloudproviders.CloudProvider;

import java.util.ArrayList;

class OneDriveUploadCallback implements CloudProvider.AuthCallback {
    final OneDriveProvider provider;
    final Activity activity;
    /**
     * The list is kept as the caller passed it and handed unchanged to startUploadService.
     */
    final ArrayList files;

    OneDriveUploadCallback(OneDriveProvider p, Activity a, ArrayList f) {
        provider = p;
        activity = a;
        files = f;
    }

    @Override
    public void onError(String message) {
        Log.d("easy_scanner", "OneDrive can not sign in! Upload failed");
    }

    @Override
    public void onSuccess() {
        Log.d("easy_scanner", "DropBox sign in success. Begin call upload service");
        provider.startUploadService(activity, files);
    }
}
