package com.jalvanor.scannerpro.control.cloudproviders.cloudstorage;

import com.onedrive.sdk.authentication.MSAAuthenticator;

/**
 * Supplies the client id and the requested scopes to the base class MSAAuthenticator.
 */
class OneDriveConfig extends MSAAuthenticator {
    private static final String myClientId = "YOUR_ONEDRIVE_CLIENT_ID";
    final OneDriveProvider provider;

    OneDriveConfig(OneDriveProvider p) {
        provider = p;
    }

    @Override public String getClientId() {
        return myClientId;
    }

    @Override public String[] getScopes() {
        return new String[] { "onedrive.readwrite", "wl.offline_access" };
    }
}
