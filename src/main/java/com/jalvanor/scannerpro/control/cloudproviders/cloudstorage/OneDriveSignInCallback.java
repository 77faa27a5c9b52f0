package com.jalvanor.scannerpro.control.cloudproviders.cloudstorage;

import android.util.Log;

import c.l.a.b.f_2;
import c.l.a.c.b_2;
import c.l.a.d.i_2;

/**
 * Stores the session on success and forwards both outcomes to provider.callback, which signIn sets
 * before starting.
 */
class OneDriveSignInCallback implements f_2<i_2> {
    final OneDriveProvider provider;

    OneDriveSignInCallback(OneDriveProvider p) {
        provider = p;
    }

    @Override public void a(b_2 e) {
        Log.d("easy_scanner", "OneDrive sign in fail");
        provider.setSignedIn(false);
        e.printStackTrace();
        provider.callback.onError("OneDrive sign in fail");
    }

    @Override public void a(i_2 session) {
        Log.d("easy_scanner", "OneDrive sign in success");
        provider.setSignedIn(true);
        provider.session = session;
        provider.callback.onSuccess();
    }
}
