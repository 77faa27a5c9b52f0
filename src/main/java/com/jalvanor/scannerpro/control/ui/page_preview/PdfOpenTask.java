/*
 * Exports the current page to a temporary file on a background thread and opens it in an external
 * PDF viewer through a content URI. onPreExecute schedules ShowProgressRunnable for 400 ms later,
 * and the finished flag tells it whether the spinner is still needed.
 */
package com.jalvanor.scannerpro.control.ui.page_preview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.jalvanor.scannerpro.R;

import java.io.File;
import java.io.IOException;

class PdfOpenTask extends AsyncTask<Void, Void, String> {
    final PagePreviewActivity owner;
    /**
     * Read by ShowProgressRunnable; set on the UI thread in onPostExecute.
     */
    boolean finished = false;

    PdfOpenTask(PagePreviewActivity owner) {
        this.owner = owner;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            return this.owner.currentPage().exportToTemp(65);
        } catch (IOException error) {
            error.printStackTrace();
            // toasts must be shown on the UI thread
            this.owner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(owner, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            });
            // A null path makes onPostExecute skip the viewer and only hide the progress dialog.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        // Set before hiding, so a delayed runnable that runs later does not open the spinner.
        this.finished = true;
        // Result 62 hides the progress dialog through ProgressActionListener, whether or not it
        // was shown.
        this.owner.actionBus.dispatchResult(60, 62, null);
        if (path != null && path.length() > 0) {
            File file = new File(path);
            // The authority string must match the file provider declared for the app.
            Uri imageUri = FileProvider.getUriForFile(this.owner, "com.jalvanor.scannerpro.provider", file);

            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(imageUri, "application/pdf");
            // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // Lets the receiving viewer read the content URI.
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                this.owner.startActivity(pdfIntent);
            } catch (ActivityNotFoundException error) {
                Toast.makeText(this.owner, R.string.no_applications_to_perform_this_action, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // Created in onPreExecute, so the handler runs the check on the UI thread; quick exports
        // never show the spinner.
        new Handler().postDelayed(new ShowProgressRunnable(this), 400);
    }
}
