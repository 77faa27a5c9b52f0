package com.jalvanor.scannerpro.control.cloudproviders.cloudstorage;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Starts the upload once the Google API client has connected.
 */
class GoogleDriveSignInCallback extends UploadAfterSignInCallback {
    /**
     * Behaves as UploadAfterSignInCallback; it adds nothing of its own.
     */
    GoogleDriveSignInCallback(GoogleDriveProvider p, Activity a, ArrayList<String> f) {
        super(p, a, f);
    }
}
