/*
 * Stand-in for the Evernote Android SDK (its service and sign-in can't be had here): the sign-in screen. The session has signed in
 * already (see EvernoteSession), so it answers RESULT_OK at once.
 */
package com.evernote.client.android.login;

import android.app.Activity;
import android.os.Bundle;

public class EvernoteLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
