/*
 * Runs as an IntentService, so upload requests queue and are handled one at a time. Each request
 * carries a provider id and a file list written by CloudProvider.startUploadService. The outcome
 * of every file is collected into two comma-joined name lists, and one toast per request reports
 * them.
 */
package com.jalvanor.scannerpro.control.cloudproviders;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.jalvanor.scannerpro.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Uploads the files of each request through its provider, one after another on the service's
 * worker thread, then tells the user which files were uploaded or which failed.
 */
public class CloudUploadService extends IntentService {
    /**
     * Both keys are also written by CloudProvider.startUploadService, so the strings on both sides
     * must match.
     */
    static final String KEY_PROVIDER_ID = "key_provider_id";
    static final String KEY_FILE_PATH = "key_file_path";

    public CloudUploadService() {
        super("CloudUploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The lookup goes through the app-wide CloudProviders list, so this is the same instance
        // the upload screen signed in.
        CloudProvider provider = CloudProviders.getProvider(getApplicationContext(), intent.getStringExtra(KEY_PROVIDER_ID));
        ArrayList<String> files = intent.getStringArrayListExtra(KEY_FILE_PATH);
        StringBuilder uploaded = new StringBuilder();
        StringBuilder failed = new StringBuilder();
        // Each file is tried on its own, so one failure does not stop the rest.
        for (String file : files) {
            String name = new File(file).getName();
            try {
                provider.uploadFile(file);
                // The separator is added only after the first name, so a.pdf then b.pdf gives
                // "a.pdf, b.pdf".
                uploaded.append(uploaded.length() > 0 ? ", " : "").append(name);
            } catch (Exception e) {
                Log.e("easy_scanner", provider.getDisplayName() + ": upload of " + file + " failed", e);
                failed.append(failed.length() > 0 ? ", " : "").append(name);
            }
        }
        // If any file failed, only the failed names are reported. For example, with three files
        // and one failure the message names just that one file.
        final String message = failed.length() > 0
                ? getString(R.string.upload_failed, failed, provider.getDisplayName())
                : getString(R.string.upload_done, uploaded, provider.getDisplayName());
        // onHandleIntent runs on the worker thread, so the toast is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
