/*
 * Stand-in for Google Play services' DriveFolder: a directory of the local Drive (see Drive).
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DriveFolder {
    private final File dir;

    DriveFolder(File dir) {
        this.dir = dir;
    }

    /** Fails when this folder already holds an item with the title (a directory can't hold two). */
    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        // Real Drive lets a folder hold several items with one title; here an existing title makes
        // this fail.
        File folder = new File(dir, changeSet.title);
        if (!folder.mkdir()) {
            return new PendingResult<>(new DriveFolderResult(
                    new Status(8, "Can not create folder " + folder), null));
        }
        return new PendingResult<>(new DriveFolderResult(Status.SUCCESS, new DriveFolder(folder)));
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
                                                     DriveContents contents) {
        // An existing file of this title is overwritten here; real Drive would add a second file
        // with the same title.
        File file = new File(dir, changeSet.title);
        try (FileOutputStream out = new FileOutputStream(file)) {
            contents.bytes.writeTo(out);
        } catch (IOException e) {
            return new PendingResult<>(new DriveFileResult(new Status(8, e.toString()), null));
        }
        return new PendingResult<>(new DriveFileResult(Status.SUCCESS, new DriveFile()));
    }

    public static class DriveFolderResult {
        private final Status status;
        private final DriveFolder folder;

        DriveFolderResult(Status status, DriveFolder folder) {
            this.status = status;
            this.folder = folder;
        }

        public Status getStatus() {
            return status;
        }

        public DriveFolder getDriveFolder() {
            return folder;
        }
    }

    public static class DriveFileResult {
        private final Status status;
        private final DriveFile file;

        DriveFileResult(Status status, DriveFile file) {
            this.status = status;
            this.file = file;
        }

        public Status getStatus() {
            return status;
        }

        public DriveFile getDriveFile() {
            return file;
        }
    }
}
