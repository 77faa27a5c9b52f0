/*
 * Stand-in for Google Play services' ConnectionResult (Play services is a host program on the
 * phone and can't be had here).
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
