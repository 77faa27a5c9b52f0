/*
 * Stand-in for the Dropbox SDK (its service and sign-in can't be had here): the upload of one file.
 */
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadUploader {
    private final File target;

    UploadUploader(File target) {
        this.target = target;
    }

    public void uploadAndFinish(InputStream in) throws DbxException, IOException {
        target.getParentFile().mkdirs();
        // Overwrites an existing file; Dropbox's default add mode reports a conflict.
        try (FileOutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
