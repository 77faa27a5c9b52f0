/*
 * Exports every item's images to temporary files in the background and opens a share chooser for
 * them. If the work is still running 400 ms after start, the timeout runnable dispatches result 61
 * under key 60; completion always dispatches 62, even on failure. An IOException stops the whole
 * export, shows a toast and shares nothing.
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

class ShareImagesTask extends AsyncTask<Void, Void, ArrayList<Uri>> {

    /**
     * Set on completion so the delayed runnable knows whether to dispatch 61.
     */
    boolean done = false;
    final ShareDialog shareDialog;

    ShareImagesTask(ShareDialog dialog) {
        shareDialog = dialog;
    }

    @Override
    protected ArrayList<Uri> doInBackground(Void... params) {
        try {
            ArrayList<Uri> resultList = new ArrayList<>();
            for (ScanNode item : shareDialog.items) {
                // Each item can give several image files; their paths become FileProvider content
                // URIs in item order.
                for (String fileName : item.exportTempImages(65)) {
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
        shareDialog.handler.postDelayed(new ShareImagesTimeoutRunnable(this), 400);
    }

    @Override
    protected void onPostExecute(ArrayList<Uri> imageUris) {
        done = true;
        shareDialog.dispatcher.dispatchResult(60, 62, null);

        // A null list from a failed export, or an empty one, opens no chooser.
        if (imageUris != null && imageUris.size() > 0) {
            Intent intent = new Intent();
            if (imageUris.size() > 1) {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            } else {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
            }
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareDialog.context.startActivity(Intent.createChooser(intent, shareDialog.context
                    .getResources().getString(R.string.share)));
        }
    }
}
