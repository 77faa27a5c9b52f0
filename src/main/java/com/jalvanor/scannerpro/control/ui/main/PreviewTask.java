/*
 * Exports the sheet's current document to a temporary PDF on a background thread, then opens it in
 * a PDF viewer through a content URI. A check posted 400 ms after the start dispatches 60/61 only
 * if the task has not finished yet, and completion always dispatches 60/62. An export that
 * finishes in under 400 ms therefore never sends 61.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.jalvanor.scannerpro.R;

import java.io.File;
import java.io.IOException;

class PreviewTask extends AsyncTask<Void, Void, String> {
    final DocumentActionSheet sheet;
    boolean finished;

    PreviewTask(DocumentActionSheet sheet) {
        this.finished = false;
        this.sheet = sheet;
    }

    @Override
    protected String doInBackground(Void... params) {
        String pdfLocation = null;
        try {
            // An IOException leaves the path null, so onPostExecute skips the viewer after asking
            // for the toast.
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
        if (string != null && string.length() > 0) {
            // The authority must match the app's declared FileProvider. The read grant lets the
            // viewer open the URI, and NO_HISTORY keeps the viewer out of the back stack.
            Uri uri = FileProvider.getUriForFile(sheet.activity, "com.jalvanor.scannerpro.provider", new File(string));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                sheet.activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(sheet.activity, R.string.no_applications_to_perform_this_action, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        sheet.handler.postDelayed(new PreviewDelayedCheck(this), 400);
    }
}
