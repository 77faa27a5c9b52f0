/*
 * Exports the items to temporary files in the background and shares them as PDFs through a
 * chooser. When the first item has type 3, all items go into one file; otherwise each item is
 * exported to its own file, so several items are sent with SEND_MULTIPLE. It follows the same 400
 * ms timeout and completion dispatch as ShareImagesTask, and an IOException gives a toast and no
 * share.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.model.ScanNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

class SharePdfTask extends AsyncTask<Void, Void, ArrayList<Uri>> {

    boolean done = false;
    final ShareDialog shareDialog;

    SharePdfTask(ShareDialog dialog) {
        shareDialog = dialog;
    }

    @Override
    protected ArrayList<Uri> doInBackground(Void... params) {
        try {
            ArrayList<Uri> resultList = new ArrayList<>();
            // Only the first item's type decides between one combined file and one file per item:
            // three items, the first of type 3, give one URI; otherwise they give three.
            if (shareDialog.items.get(0).getType() == 3) {
                String fileName = ScanNode.exportPdfToTemp(shareDialog.items, 65);
                resultList.add(FileProvider.getUriForFile(shareDialog.context,
                        "com.jalvanor.scannerpro.provider", new File(fileName)));
            } else {
                for (ScanNode item : shareDialog.items) {
                    String fileName = item.exportToTemp(65);
                    resultList.add(FileProvider.getUriForFile(shareDialog.context,
                            "com.jalvanor.scannerpro.provider", new File(fileName)));
                }
            }
            return resultList;
        } catch (IOException e) {
            e.printStackTrace();
            shareDialog.showToast(R.string.something_went_wrong);
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        // show progress dialog
        shareDialog.handler.postDelayed(new SharePdfTimeoutRunnable(this), 400);
    }

    @Override
    protected void onPostExecute(ArrayList<Uri> pdfUris) {
        // Set before dispatching so a timeout runnable that runs later does not dispatch 61.
        done = true;
        shareDialog.dispatcher.dispatchResult(60, 62, null);

        // Nothing is shared when the export failed and returned null, or produced no files.
        if (pdfUris != null && pdfUris.size() > 0) {
            Intent intent = new Intent();
            if (pdfUris.size() > 1) {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, pdfUris);
            } else {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, pdfUris.get(0));
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("application/pdf");
            shareDialog.context.startActivity(Intent.createChooser(intent, shareDialog.context
                    .getResources().getString(R.string.share)));
        }
    }
}
