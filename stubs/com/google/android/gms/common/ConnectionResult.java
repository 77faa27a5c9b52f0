/*
 * Stand-in for Google Play services' ConnectionResult (Play services is a host program on the
 * phone and can't be had here).
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** No failure here comes with a screen that could resolve it. */
    public boolean hasResolution() {
        return false;
    }

    /** There is no resolution here, so nothing is started. */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
