/*
 * Exports each selected document to a temporary file in the background, then opens
 * UploadToCloudActivity with the resulting paths. onPreExecute schedules an
 * UploadPathsDelayedCheck after 400 ms and gives it this task, so it can read finished.
 * onPostExecute sets finished, dispatches result 60 with code 62, and starts the upload screen
 * only when at least one path exists.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.content.Intent;
import android.os.AsyncTask;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.upload.UploadToCloudActivity;
import com.jalvanor.scannerpro.model.ScanNode;

import java.io.IOException;
import java.util.ArrayList;

class UploadPathsTask extends AsyncTask<Void, Void, ArrayList<String>> {
    /**
     * Set only in onPostExecute; the delayed check posted in onPreExecute reads it through this
     * task.
     */
    boolean finished = false;
    final ArrayList<ScanNode> mDocuments;
    final MainActionController owner;

    UploadPathsTask(MainActionController owner, ArrayList<ScanNode> items) {
        this.owner = owner;
        this.mDocuments = items;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... voids) {
        try {
            ArrayList<String> paths = new ArrayList<>();
            for (ScanNode node : mDocuments) {
                String pdfPath = node.exportToTemp(65);
                paths.add(pdfPath);
            }
            return paths;
        } catch (IOException e) {
            e.printStackTrace();
            owner.showMessage(R.string.something_went_wrong);
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<String> paths) {
        finished = true;
        owner.actionBus.dispatchResult(60, 62, null);

        if (paths != null && paths.size() > 0) {
            Intent intent = new Intent(owner.activity, UploadToCloudActivity.class);
            intent.putStringArrayListExtra("key_file_path", paths);
            owner.activity.startActivity(intent);
        }
    }

    @Override
    protected void onPreExecute() {
        owner.handler.postDelayed(new UploadPathsDelayedCheck(this), 400);
    }
}
