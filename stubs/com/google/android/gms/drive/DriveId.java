/*
 * Stand-in for Google Play services' DriveId: points at an item of the local Drive (see Drive).
 */
package com.google.android.gms.drive;

import java.io.File;

public class DriveId {
    private final File file;

    DriveId(File file) {
        this.file = file;
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(file);
    }
}
