/*
 * Exports the given pages to one temporary PDF off the UI thread and opens UploadToCloudActivity
 * with its path. It uses the same delayed progress dialog as OpenPdfTask. ProgressDelayRunnable
 * shows the dialog after 400 ms only if finished is still false, and onPostExecute sets the flag
 * and dismisses it.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.upload.UploadToCloudActivity;
import com.jalvanor.scannerpro.model.ScanNode;

import java.io.IOException;
import java.util.ArrayList;

class UploadToCloudTask extends AsyncTask<Void, Void, String> {
    final PageListActivity activity;
    /**
     * A raw list handed straight to ScanNode.exportPdfToTemp, with no element type checked here.
     */
    final ArrayList pages;
    boolean finished = false;

    UploadToCloudTask(PageListActivity pageListActivity, ArrayList arrayList) {
        this.activity = pageListActivity;
        this.pages = arrayList;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            return ScanNode.exportPdfToTemp(this.pages, 65);
        } catch (IOException e) {
            e.printStackTrace();
            // Unlike OpenPdfTask, no toast is shown here; the null result is reported by
            // onPostExecute on the UI thread.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        this.finished = true;
        // dismiss the progress dialog
        this.activity.eventDispatcher.dispatchResult(60, 62, null);
        // An empty or null path means the export failed, and the toast is shown.
        if (TextUtils.isEmpty(s)) {
            Toast.makeText(this.activity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        if (s != null && s.length() > 0) {
            Intent intent = new Intent(this.activity, UploadToCloudActivity.class);
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(s);
            // The activity receives the path as a one-element list under key_file_path.
            intent.putStringArrayListExtra("key_file_path", arrayList);
            this.activity.startActivity(intent);
        }
    }

    @Override
    protected void onPreExecute() {
        this.activity.mHandler.postDelayed(new ProgressDelayRunnable(this), 400);
    }
}
