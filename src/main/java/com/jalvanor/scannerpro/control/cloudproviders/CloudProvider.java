package com.jalvanor.scannerpro.control.cloudproviders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A cloud storage the user can sign in to and upload files to. Whether the user is signed in is
 * kept per provider id across runs.
 */
public abstract class CloudProvider {
    /**
     * Used to read and write the stored sign-in flag.
     */
    protected Context context;

    public CloudProvider(Context context) {
        this.context = context;
    }

    /**
     * Also the key of the sign-in flag and the id the upload service finds the provider by, so it
     * must be unique.
     */
    public abstract String getId();

    public abstract int getIconResId();

    public abstract String getDisplayName();

    /** Reports the outcome to the callback, possibly off the main thread. */
    public abstract void signIn(Activity activity, AuthCallback callback);

    public abstract void signOut(Activity activity);

    /** Uploads one file; runs off the main thread, in CloudUploadService. */
    public abstract void uploadFile(String file) throws IOException, InterruptedException;

    /** Signs in first where needed, then starts the upload service for the files. */
    public abstract void upload(Activity activity, ArrayList<String> uploadFiles);

    /**
     * Only the stored flag, false until set; it says nothing about a live session or token.
     */
    public boolean isSignedIn() {
        return context.getSharedPreferences("cloud_providers", Context.MODE_PRIVATE).getBoolean(getId(), false);
    }

    public void setSignedIn(boolean signedIn) {
        // apply writes to disk in the background, but a read right after already sees the new
        // value.
        context.getSharedPreferences("cloud_providers", Context.MODE_PRIVATE).edit()
                .putBoolean(getId(), signedIn).apply();
    }

    /**
     * Only the id and the paths travel; the service looks the provider up again by id.
     */
    public void startUploadService(Activity activity, ArrayList<String> uploadFiles) {
        Intent intent = new Intent(activity, CloudUploadService.class);
        intent.putExtra(CloudUploadService.KEY_PROVIDER_ID, getId());
        intent.putStringArrayListExtra(CloudUploadService.KEY_FILE_PATH, uploadFiles);
        activity.startService(intent);
    }

    public interface AuthCallback {
        void onSuccess();

        void onError(String message);
    }
}
