/*
 * Stand-in for Google Play services' DriveApi over the local folder that plays the user's Drive
 * (see Drive).
 */
package com.google.android.gms.drive;

import android.os.Environment;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DriveApi {
    static File root() {
        return new File(Environment.getExternalStorageDirectory(), "cloud/GoogleDrive");
    }

    /** Searches the whole Drive, trashed items included, for what the query's filters match. */
    public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
        List<Metadata> found = new ArrayList<>();
        collect(root(), false, query, found);
        return new PendingResult<>(new MetadataBufferResult(new MetadataBuffer(found)));
    }

    private static void collect(File dir, boolean trashed, Query query, List<Metadata> found) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().equals(".trash") && dir.equals(root())) {
                collect(child, true, query, found);
                continue;
            }
            Metadata metadata = new Metadata(child, trashed);
            if (query.matches(metadata)) {
                found.add(metadata);
            }
            if (child.isDirectory()) {
                collect(child, trashed, query, found);
            }
        }
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<>(new DriveContentsResult(new DriveContents()));
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        root().mkdirs();
        return new DriveFolder(root());
    }

    public static class MetadataBufferResult {
        private final MetadataBuffer buffer;

        MetadataBufferResult(MetadataBuffer buffer) {
            this.buffer = buffer;
        }

        /**
         * Always success here, whereas the real service can report a failed query.
         */
        public Status getStatus() {
            return Status.SUCCESS;
        }

        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }
    }

    public static class DriveContentsResult {
        private final DriveContents contents;

        DriveContentsResult(DriveContents contents) {
            this.contents = contents;
        }

        /**
         * Always success here; the real service can fail to create new contents.
         */
        public Status getStatus() {
            return Status.SUCCESS;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }
}
