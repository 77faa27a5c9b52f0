/*
 * Exports the sheet's document to a temporary PDF in the background and hands the path to
 * UploadToCloudActivity as a one-item list under key_file_path. Like PreviewTask, it dispatches
 * 60/61 only if it is still running 400 ms after the start, and it always dispatches 60/62 when
 * done.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.content.Intent;
import android.os.AsyncTask;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.upload.UploadToCloudActivity;

import java.io.IOException;
import java.util.ArrayList;

class UploadTask extends AsyncTask<Void, Void, String> {
    final DocumentActionSheet sheet;
    boolean finished;

    UploadTask(DocumentActionSheet sheet) {
        this.finished = false;
        this.sheet = sheet;
    }

    @Override
    protected String doInBackground(Void... params) {
        String pdfLocation = null;
        try {
            pdfLocation = sheet.document.exportToTemp(65);
        } catch (IOException e) {
            e.printStackTrace();
            sheet.showToast(R.string.something_went_wrong);
        }
        return pdfLocation;
    }

    @Override
    protected void onPostExecute(String string) {
        finished = true;
        sheet.actionBus.dispatchResult(
                60,
                62,
                null
        );
        // A null path from a failed export, or an empty path, starts no upload.
        if (string != null && string.length() > 0) {
            Intent intent = new Intent(sheet.activity, UploadToCloudActivity.class);
            ArrayList<String> paths = new ArrayList<>();
            paths.add(string);
            intent.putStringArrayListExtra("key_file_path", paths);
            sheet.activity.startActivity(intent);
        }
    }

    @Override
    protected void onPreExecute() {
        // The delayed check reads finished, which onPostExecute sets before it dispatches 62.
        sheet.handler.postDelayed(new UploadDelayedCheck(this), 400);
    }
}
