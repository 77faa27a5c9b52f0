/*
 * Stand-in for the Dropbox SDK (its service and sign-in can't be had here): the client of the user's Dropbox; the user's
 * Dropbox is the local folder <external storage>/cloud/Dropbox.
 */
package com.dropbox.core.v2;

import android.os.Environment;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.files.DbxUserFilesRequests;

import java.io.File;

public class DbxClientV2 {
    private final String accessToken;

    /**
     * Ignores config and token; the Dropbox client sends both with requests.
     */
    public DbxClientV2(DbxRequestConfig config, String accessToken) {
        this.accessToken = accessToken;
    }

    public DbxUserFilesRequests files() {
        return new DbxUserFilesRequests(new File(Environment.getExternalStorageDirectory(), "cloud/Dropbox"));
    }
}
