/*
 * Stand-in for Google Play services' DriveFile: a file of the local Drive (see Drive).
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.events.ChangeEvent;
import com.google.android.gms.drive.events.ChangeListener;

public class DriveFile {
    DriveFile() {
    }

    /**
     * The real service reports a change once the file has reached the server; here the file is
     * stored when it is created, so the change is reported at once.
     */
    public void addChangeListener(GoogleApiClient client, ChangeListener listener) {
        listener.onChange(new ChangeEvent());
    }
}
