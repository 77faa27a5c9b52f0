package com.jalvanor.scannerpro.control.cloudproviders.cloudstorage;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.cloudproviders.CloudProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Dropbox's sign-in runs in Dropbox's own screen; the token is taken when the user is back on the
 * upload screen (completeSignIn, called on every resume).
 */
public class DropboxProvider extends CloudProvider {
    private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    /**
     * Null until a sign-in completes in this process; upload treats null as signed out, whatever
     * the stored flag says.
     */
    DbxClientV2 client = null;
    AuthCallback callback = null;

    public DropboxProvider(Context c) {
        super(c);
    }

    @Override
    public String getId() {
        return "DROP_BOX";
    }

    @Override
    public int getIconResId() {
        return R.drawable.dropbox_icon;
    }

    @Override
    public String getDisplayName() {
        return "Dropbox";
    }

    @Override
    public void signIn(Activity activity, AuthCallback callback) {
        // Kept for completeSignIn, since the result is only picked up when the upload screen
        // resumes.
        this.callback = callback;
        Auth.startOAuth2Authentication(activity, APP_KEY);
    }

    /** Finishes a pending sign-in with the token Dropbox handed back; does nothing otherwise. */
    public void completeSignIn() {
        if (callback == null)
            return;
        // Cleared before use, so a later resume neither reports this sign-in twice nor reads
        // another token.
        AuthCallback pending = callback;
        callback = null;
        String token = Auth.getOAuth2Token();
        // A missing token counts as failure and clears the stored flag.
        if (token == null) {
            Log.d("easy_scanner", "Dropbox sign in fail");
            setSignedIn(false);
            pending.onError("Dropbox sign in fail");
            return;
        }
        client = new DbxClientV2(new DbxRequestConfig("easy-scanner"), token);
        setSignedIn(true);
        pending.onSuccess();
    }

    @Override
    public void signOut(Activity activity) {
        client = null;
        setSignedIn(false);
    }

    /** Stores the file under its name in the Dropbox root. Needs a client; upload signs in first. */
    @Override
    public void uploadFile(String file) throws IOException {
        File f = new File(file);
        try (FileInputStream in = new FileInputStream(f)) {
            client.files().upload("/" + f.getName()).uploadAndFinish(in);
        } catch (DbxException e) {
            // Dropbox errors are wrapped so the upload service handles a single exception type.
            throw new IOException("Dropbox upload of " + f.getName() + " failed", e);
        }
    }

    @Override
    public void upload(Activity activity, ArrayList<String> uploadFiles) {
        if (client != null) {
            startUploadService(activity, uploadFiles);
        } else {
            signIn(activity, new UploadAfterSignInCallback(this, activity, uploadFiles));
        }
    }
}
