/*
 * Stand-in for the Dropbox SDK (its service and sign-in can't be had here): the file requests of a client.
 */
package com.dropbox.core.v2.files;

import java.io.File;

public class DbxUserFilesRequests {
    private final File root;

    public DbxUserFilesRequests(File root) {
        this.root = root;
    }

    /** path is a Dropbox path such as "/name.pdf". */
    public UploadUploader upload(String path) {
        return new UploadUploader(new File(root, path));
    }
}
