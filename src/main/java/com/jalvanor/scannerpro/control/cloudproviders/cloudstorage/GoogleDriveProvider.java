/*
 * Connects to Google Drive through a GoogleApiClient and uploads files as PDFs into one folder in
 * the Drive root, finding or creating that folder as needed. signIn, signOut and upload build the
 * client on first use through initClient. Each then acts at once if the client is connected;
 * otherwise it hands an AuthCallback and activity to the shared GoogleApiCallbacks and calls
 * connect(), whose onConnected or onConnectionFailed reports to that callback. Only one pending
 * callback is held, so a later call replaces an earlier one that has not yet been answered.
 * uploadFile blocks the calling thread on every Drive await and on uploadLatch.
 */
package com.jalvanor.scannerpro.control.cloudproviders.cloudstorage;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.cloudproviders.CloudProvider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class GoogleDriveProvider extends CloudProvider {

    /**
     * Null until initClient builds it, then reused by every sign-in, sign-out and upload of this
     * provider.
     */
    GoogleApiClient googleApiClient = null;
    /**
     * Created together with the client in initClient; methods that reach it assume initClient has
     * run.
     */
    private GoogleApiCallbacks connectionCallbacks = null;
    /**
     * Cached upload folder, filled by getOrCreateFolder and reset to null by signOut.
     */
    DriveFolder driveFolder = null;
    /**
     * Latch of the upload in progress; each uploadFile replaces it with a new one of count 1.
     */
    CountDownLatch uploadLatch = null;

    public GoogleDriveProvider(Context c) {
        super(c);
    }

    @Override
    public String getId() {
        return "GOOGLE_DRIVE";
    }

    @Override
    public int getIconResId() {
        return R.drawable.google_drive_icon;
    }

    /**
     * Returns the cached folder, else queries Drive for a non-trashed item with the fixed title
     * and takes the first folder among the results, else creates that folder in the root. It
     * returns null and caches nothing when the query or the creation reports failure; uploadFile
     * turns that null into an IOException. Both Drive calls block through await().
     */
    private DriveFolder getOrCreateFolder() {
        if(driveFolder != null)
            return driveFolder;

        Query.Builder queryBuilder = new Query.Builder();
        // Trashed items are excluded so that a folder in the trash is not reused.
        queryBuilder.addFilter(Filters.and(
                        Filters.eq(SearchableField.TITLE, "Easy Scanner"),
                        Filters.eq(SearchableField.TRASHED, false)));
        Query query = queryBuilder.build();
        DriveApi.MetadataBufferResult metadataBufferResult = Drive.DriveApi.query(googleApiClient, query).await();
        if (metadataBufferResult.getStatus() == null || !metadataBufferResult.getStatus().isSuccess())
            return null;
        MetadataBuffer metadataBuffer = null;
        try {
            metadataBuffer = metadataBufferResult.getMetadataBuffer();
            // The title filter also matches plain files, so each result is checked to be a folder
            // before it is taken.
            for (Metadata m : metadataBuffer) {
                if (m == null) {
                    continue;
                }
                if (m.isFolder() && m.getTitle().equals("Easy Scanner")) {
                    driveFolder = m.getDriveId().asDriveFolder();
                    break;
                }
            }
        } finally {
            // The buffer is released on every path, including the early break and any exception.
            if (metadataBuffer != null) {
                metadataBuffer.release();
            }
        }

        // Not found folder. Create new folder
        if (driveFolder == null) {
            MetadataChangeSet.Builder changeSetBuilder = new MetadataChangeSet.Builder();
            changeSetBuilder.setTitle("Easy Scanner");
            MetadataChangeSet changeSet = changeSetBuilder.build();
            // The new folder goes directly under the Drive root.
            DriveFolder.DriveFolderResult folderResult = Drive.DriveApi.getRootFolder(googleApiClient)
                    .createFolder(googleApiClient, changeSet).await();
            if (folderResult.getStatus() == null || !folderResult.getStatus().isSuccess())
                return null;
            driveFolder = folderResult.getDriveFolder();
        }
        return driveFolder;
    }

    @Override
    public String getDisplayName() {
        return "Google Drive";
    }

    /**
     * RESULT_OK calls connect() again, so the outcome reaches the callback already held by
     * connectionCallbacks. Any other result reports an error through that callback. Needs
     * initClient to have run, or connectionCallbacks is null.
     */
    public void onSignInResult(int res) {
        Log.d("easy_scanner", "GoogleDrive: onSignInCallback = " + res);
        if (res == Activity.RESULT_OK) {
            googleApiClient.connect();
        } else {
            connectionCallbacks.callback.onError("Google Drive Connect fail");
        }
    }

    @Override
    public void signOut(final Activity activity) {
        Log.d("easy_scanner", "GoogleDrive: signOut");
        if(googleApiClient == null)
            initClient(activity);

        // Clears the folder cache so the next session looks the folder up again. Without that
        // branch, the request goes through GoogleDriveSignOutCallback once connect() reports back.
        if(googleApiClient.isConnected()) {
            // Clears the account the client chose, so the next connect asks for an account again;
            // the client is then disconnected.
            googleApiClient.clearDefaultAccountAndReconnect();
            googleApiClient.disconnect();
            driveFolder = null;
            setSignedIn(false);
        } else {
            connectionCallbacks.setActivity(activity);
            connectionCallbacks.setCallback(new GoogleDriveSignOutCallback(this));
            googleApiClient.connect();
        }
    }

    @Override
    public void signIn(Activity activity, AuthCallback callback){
        if (googleApiClient == null)
            initClient(activity);

        // The activity is set before connect() so that onConnectionFailed can show an error dialog
        // or start a resolution on it.
        connectionCallbacks.setActivity(activity);
        connectionCallbacks.setCallback(callback);
        googleApiClient.connect();
    }

    @Override
    public void uploadFile(String file) throws IOException, InterruptedException {
        // Creates new Drive contents, copies the local file into them, then creates a file with
        // that content in the upload folder and waits for the change listener. A failed step
        // throws an IOException before any later step runs. The title is the file's name, so
        // "/sdcard/x/scan.pdf" is stored as "scan.pdf", always with the PDF MIME type.
        File f = new File(file);
        DriveApi.DriveContentsResult driveContentsResult = Drive.DriveApi.newDriveContents(googleApiClient).await();
        if (driveContentsResult.getStatus().isSuccess()) {
            try (OutputStream outputStream = driveContentsResult.getDriveContents().getOutputStream();
                 FileInputStream fileInputStream = new FileInputStream(f.getPath())) {
                // The whole file is collected in memory first; a 2500-byte file is read as 1024,
                // 1024 and 452 bytes and then written in one call.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int num = 0;
                while ((num = fileInputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, num);
                }
                // Leaving the try block closes the output stream before the contents are passed to
                // createFile.
                outputStream.write(byteArrayOutputStream.toByteArray());
            }
        } else {
            throw new IOException("Failed to create new contents");
        }

        String title = f.getName();
        MetadataChangeSet.Builder changeSetBuilder = new MetadataChangeSet.Builder();
        changeSetBuilder.setMimeType("application/pdf");
        changeSetBuilder.setTitle(title);
        MetadataChangeSet changeSet = changeSetBuilder.build();
        // This local variable shadows the cached field; getOrCreateFolder still fills the field.
        DriveFolder driveFolder = getOrCreateFolder();
        if (driveFolder == null)
            throw  new IOException("Can not find Easy Scanner folder");
        DriveFolder.DriveFileResult result = driveFolder.createFile(googleApiClient, changeSet, driveContentsResult.getDriveContents()).await();
        if (!result.getStatus().isSuccess()) {
            throw new IOException("Error while trying to create the file" + result.getStatus().getStatusMessage());
        }
        // Made before the listener is registered, as the listener may count it down at once.
        uploadLatch = new CountDownLatch(1);
        // The listener passed here counts down uploadLatch; the await below blocks
        // this thread until it does.
        result.getDriveFile().addChangeListener(googleApiClient, new GoogleDriveChangeListener(this));
        uploadLatch.await();
        Log.d("easy_scanner", "Upload finished!!!");
    }

    /**
     * Builds the callbacks object and the client only where each is still null, so repeated calls
     * are harmless. The client uses the provider's context and SCOPE_FILE, which limits access to
     * files this app creates or opens.
     */
    public void initClient(Activity activity) {
        if(connectionCallbacks == null)
            connectionCallbacks = new GoogleApiCallbacks();
        if (googleApiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
            builder.addApi(Drive.API);
            builder.addScope(Drive.SCOPE_FILE);
            // One object is registered for both success and failure, so the single pending
            // callback hears either outcome.
            builder.addConnectionCallbacks(connectionCallbacks);
            builder.addOnConnectionFailedListener(connectionCallbacks);
            googleApiClient = builder.build();
        }
    }

    /**
     * Uploads at once when isConnected() is true. Otherwise the upload is deferred to
     * GoogleDriveSignInCallback, which runs after connect() reports back.
     */
    @Override
    public void upload(Activity activity, ArrayList<String> uploadFiles) {
        if (googleApiClient == null) {
            initClient(activity);
        }
        if (googleApiClient.isConnected()) {
            startUploadService(activity, uploadFiles);
        } else {
            // Not yet connected: connect first, then upload
            AuthCallback callback = new GoogleDriveSignInCallback(this, activity, uploadFiles);
            connectionCallbacks.setActivity(activity);
            connectionCallbacks.setCallback(callback);
            googleApiClient.connect();
        }
    }

    /**
     * Inner class, so it can update the provider's signed-in state directly.
     */
    private class GoogleApiCallbacks implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
        /**
         * Activity and callback hold whatever the last signIn, signOut or upload set before
         * calling connect().
         */
        Activity activity;
        AuthCallback callback;

        public void setActivity(Activity a) {
            activity = a;
        }

        public void setCallback(AuthCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onConnected(@Nullable Bundle bundle) {
            Log.d("easy_scanner", "GoogleApiClient connected.");
            setSignedIn(true);
            // Reports success to the last callback that was set, including after a reconnect
            // started by onSignInResult.
            callback.onSuccess();
        }

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            Log.d("easy_scanner", "GoogleApiClient connection failed: " + connectionResult.toString());
            // Without an activity no dialog or resolution can be shown, so the state is only
            // cleared and the error is reported below.
            if (activity == null) {
                setSignedIn(false);
            } else {
                if (!connectionResult.hasResolution()) {
                    setSignedIn(false);
                    // Shows the Play services error dialog and then falls through to report an
                    // error.
                    GoogleApiAvailability.getInstance().getErrorDialog(activity, connectionResult.getErrorCode(), 0)
                            .show();
                } else {
                    try {
                        Log.d("easy_scanner", "Check solution");
                        // Returns without onError: the callback stays pending, so a later connect,
                        // such as the one from onSignInResult, still reports to it.
                        connectionResult.startResolutionForResult(activity, 100);
                        return;
                    } catch (IntentSender.SendIntentException e) {
                        Log.e("easy_scanner", "Exception while starting resolution activity", e);
                        callback.onError("Exception while starting resolution activity");
                        return;
                    }
                }
            }
            callback.onError("Can not connect to Google Drive");
        }

        @Override
        public void onConnectionSuspended(int i) {
            Log.d("easy_scanner", "GoogleApiClient connection suspended");
            // Only the flag changes; no callback is told about the suspension.
            setSignedIn(false);
        }
    }
}
