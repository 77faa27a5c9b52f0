/*
 * Stand-in for the Evernote Android SDK (its service and sign-in can't be had here): the session, a plain sign-in stand-in.
 * authenticate() signs in at once and, as the real one, opens the sign-in screen for a result
 * with REQUEST_CODE_LOGIN; that screen answers RESULT_OK at once.
 */
package com.evernote.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evernote.client.android.login.EvernoteLoginActivity;

public class EvernoteSession {
    public static final int REQUEST_CODE_LOGIN = 14390;

    private boolean loggedIn;

    EvernoteSession() {
    }

    public void authenticate(Activity activity) {
        loggedIn = true;
        activity.startActivityForResult(new Intent(activity, EvernoteLoginActivity.class), REQUEST_CODE_LOGIN);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean logOut() {
        boolean was = loggedIn;
        loggedIn = false;
        return was;
    }

    public EvernoteClientFactory getEvernoteClientFactory() {
        return new EvernoteClientFactory(this);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * Key and secret are ignored; the SDK needs them to sign in.
         */
        public EvernoteSession build(String consumerKey, String consumerSecret) {
            return new EvernoteSession();
        }
    }
}
