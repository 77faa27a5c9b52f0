/*
 * Signs in to OneDrive through the OneDrive SDK and uploads files into the drive root. signIn
 * stores the caller's AuthCallback in callback and starts loginAndBuildClient with
 * OneDriveSignInCallback, which stores the session and then calls callback. signOut and upload
 * treat a non-null session as signed in. Otherwise they sign in first with a callback that
 * finishes their work. uploadFile needs session to be set.
 */
package com.jalvanor.scannerpro.control.cloudproviders.cloudstorage;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.OneDriveClient;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.cloudproviders.CloudProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class OneDriveProvider extends CloudProvider {
    private IClientConfig clientConfig = null;
    /**
     * Set only by OneDriveSignInCallback on success and cleared on sign-out; null means not signed
     * in.
     */
    IOneDriveClient session = null;
    /**
     * The single pending callback; a second signIn before the first finishes replaces it.
     */
    AuthCallback callback = null;

    public OneDriveProvider(Context c) {
        super(c);
        // The client config is built once per provider from OneDriveConfig and reused by every
        // signIn.
        clientConfig = DefaultClientConfig.createWithAuthenticator(new OneDriveConfig(this));
    }

    @Override
    public String getId() {
        return "ONE_DRIVE";
    }

    @Override
    public int getIconResId() {
        return R.drawable.onedrive_icon;
    }

    @Override
    public String getDisplayName() {
        return "OneDrive";
    }

    @Override
    public void signOut(Activity activity) {
        Log.d("easy_scanner", "OneDrive " + " Try to log out..");
        // The flag is cleared before anything else, even when a sign-in is still needed to reach
        // the logout.
        setSignedIn(false);
        if(session != null) {
            session.getAuthenticator().logout();
            Log.d("easy_scanner", "OneDrive sign out success");
            session = null;
        } else {
            // Without a session there is nothing to log out of, so sign-in runs first and
            // OneDriveSignOutCallback logs out once it succeeds.
            signIn(activity, new OneDriveSignOutCallback(this));
        }
    }

    @Override
    public void signIn(Activity activity, AuthCallback callback) {
        this.callback = callback;
        OneDriveClient.Builder builder = new OneDriveClient.Builder();
        builder.fromConfig(clientConfig);
        builder.loginAndBuildClient(activity, new OneDriveSignInCallback(this));
    }

    @Override
    public void uploadFile(String file) throws IOException {
        // Reads the whole file into memory, then puts the bytes as the content of the item under
        // the root addressed by the file's name. For example, "/sdcard/x/scan.pdf" is put as
        // "scan.pdf". A read failure throws before any request is made.
        File f = new File(file);
        FileInputStream fileInputStream = new FileInputStream(f.getPath());
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int num = 0;
        while ((num = fileInputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, num);
        }
        byte[] content = byteArrayOutputStream.toByteArray();
        fileInputStream.close();
        Log.d("easy_scanner", "OneDrive BEGIN UPLOADING");
        session.getDrive().getRoot().getChildren().byId(f.getName()).getContent().buildRequest().put(content);
        Log.d("easy_scanner", "OneDrive" + " END  UPLOADING");
    }

    @Override
    public void upload(Activity activity, ArrayList<String> uploadFiles) {
        if (session != null) {
            startUploadService(activity, uploadFiles);
        }else {
            // The sign-in carries the activity and the file list, so the upload starts once the
            // sign-in succeeds.
            AuthCallback callback = new OneDriveUploadCallback(this, activity, uploadFiles);
            signIn(activity, callback);
        }
    }
}
