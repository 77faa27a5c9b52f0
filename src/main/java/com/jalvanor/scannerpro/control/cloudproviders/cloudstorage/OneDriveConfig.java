package com.jalvanor.scannerpro.control.cloudproviders.cloudstorage;

import c.l.a.a.j;

/**
 * Supplies the client id and the requested scopes to the base class j.
 */
class OneDriveConfig extends j {
    private static final String myClientId = "YOUR_ONEDRIVE_CLIENT_ID";
    final OneDriveProvider provider;

    OneDriveConfig(OneDriveProvider p) {
        provider = p;
    }

    @Override public String d() {
        return myClientId;
    }

    @Override public String[] e() {
        return new String[] { "onedrive.readwrite", "wl.offline_access" };
    }
}
