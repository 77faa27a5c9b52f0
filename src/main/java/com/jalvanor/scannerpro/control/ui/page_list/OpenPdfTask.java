/*
 * Exports the current document to a temporary PDF off the UI thread and opens it in an external
 * viewer. onPreExecute schedules a progress dialog 400 ms later, and PdfProgressDelayRunnable
 * shows it only if finished is still false, so a quick export never flashes a dialog.
 * onPostExecute sets the flag, dismisses the dialog and launches the viewer.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.jalvanor.scannerpro.R;

import java.io.File;
import java.io.IOException;

class OpenPdfTask extends AsyncTask<Void, Void, String> {
    final PageListActivity activity;
    /**
     * Set in onPostExecute and read by PdfProgressDelayRunnable to skip showing the progress
     * dialog.
     */
    boolean finished = false;

    OpenPdfTask(PageListActivity pageListActivity) {
        this.activity = pageListActivity;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            return this.activity.document.exportToTemp(65);
        } catch (IOException e) {
            e.printStackTrace();
            // The toast must run on the UI thread, and returning null makes onPostExecute skip
            // opening a viewer.
            this.activity.runOnUiThread(new ErrorToastRunnable(this));
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        this.finished = true;
        // dismiss the progress dialog
        this.activity.eventDispatcher.dispatchResult(60, 62, null);
        if (s != null && s.length() > 0) {
            // A FileProvider content URI is needed to hand the temp file to another app, and the
            // authority string must match the provider the app declares.
            Uri uriForFile = FileProvider.getUriForFile(this.activity,
                    "com.jalvanor.scannerpro.provider", new File(s));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uriForFile, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // The read permission lets the viewer read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                this.activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this.activity, R.string.no_applications_to_perform_this_action,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        this.activity.mHandler.postDelayed(new PdfProgressDelayRunnable(this), 400);
    }
}
