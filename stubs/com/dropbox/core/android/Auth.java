/*
 * Stand-in for the Dropbox SDK (its service and sign-in can't be had here): the sign-in, a plain stand-in. The real
 * one opens Dropbox's sign-in screen and hands out the token once the user is back in the app;
 * here the sign-in completes at once and the token is ready when the app asks for it.
 */
package com.dropbox.core.android;

import android.content.Context;

public class Auth {
    private static String token;

    public static void startOAuth2Authentication(Context context, String appKey) {
        token = "local-" + appKey;
    }

    public static String getOAuth2Token() {
        return token;
    }
}
