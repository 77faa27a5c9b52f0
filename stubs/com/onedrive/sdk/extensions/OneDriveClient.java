/*
 * Stand-in for the OneDrive SDK for Android 1.x (only on jcenter, and its service and sign-in
 * can't be had here): the client of the user's OneDrive; the user's OneDrive is the
 * local folder <external storage>/cloud/OneDrive.
 */
package com.onedrive.sdk.extensions;

import android.app.Activity;
import android.os.Environment;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.IClientConfig;

import java.io.File;

public class OneDriveClient implements IOneDriveClient {
    private final IClientConfig config;

    OneDriveClient(IClientConfig config) {
        this.config = config;
    }

    @Override
    public IAuthenticator getAuthenticator() {
        return config.getAuthenticator();
    }

    @Override
    public ItemRequestBuilder getDrive() {
        return new ItemRequestBuilder(this,
                new File(Environment.getExternalStorageDirectory(), "cloud/OneDrive"));
    }

    public static class Builder {
        private IClientConfig config;

        public Builder fromConfig(IClientConfig config) {
            this.config = config;
            return this;
        }

        /** Signs in at once and hands the client to the callback. */
        public void loginAndBuildClient(Activity activity, ICallback<IOneDriveClient> callback) {
            ((MSAAuthenticator) config.getAuthenticator()).login(null);
            // Called at once on this thread and never with failure; the SDK answers later, after
            // sign-in.
            callback.success(new OneDriveClient(config));
        }
    }
}
