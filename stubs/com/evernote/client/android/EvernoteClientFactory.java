/*
 * Stand-in for the Evernote Android SDK (its service and sign-in can't be had here): hands out the clients of a session.
 */
package com.evernote.client.android;

import com.evernote.client.android.asyncclient.EvernoteNoteStoreClient;

public class EvernoteClientFactory {
    private final EvernoteSession session;

    EvernoteClientFactory(EvernoteSession session) {
        this.session = session;
    }

    public EvernoteNoteStoreClient getNoteStoreClient() {
        if (!session.isLoggedIn()) {
            throw new IllegalStateException("Not logged in");
        }
        return new EvernoteNoteStoreClient();
    }
}
