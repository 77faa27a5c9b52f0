/*
 * Stand-in for Google Play services' Drive API (a host program on the phone; the service is shut
 * down and not served). The user's Drive is a local folder, <external storage>/cloud/GoogleDrive:
 * a folder is a directory named by its title, a file holds its contents under its title, and
 * what lies in its ".trash" folder counts as trashed.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Api API = new Api("Drive.API");
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final DriveApi DriveApi = new DriveApi();
}
