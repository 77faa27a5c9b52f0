/*
 * Stand-in for Google Play services' Metadata of an item of the local Drive (see Drive).
 */
package com.google.android.gms.drive;

import java.io.File;

public class Metadata {
    private final File file;
    private final boolean trashed;

    Metadata(File file, boolean trashed) {
        this.file = file;
        this.trashed = trashed;
    }

    public String getTitle() {
        return file.getName();
    }

    public boolean isFolder() {
        return file.isDirectory();
    }

    public boolean isTrashed() {
        return trashed;
    }

    public DriveId getDriveId() {
        return new DriveId(file);
    }
}
