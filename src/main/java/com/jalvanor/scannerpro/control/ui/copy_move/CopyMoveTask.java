/*
 * Performs the copy or move off the main thread, then opens the target document's page list.
 * onPreExecute schedules the progress dialog 500 ms ahead. doInBackground appends copies of the
 * selected pages to the target, and for a move it also removes the originals and deletes the
 * source document once it is empty. onPostExecute starts PageListActivity, or shows an error toast
 * when there is no intent, and finishes the activity in both cases.
 */
package com.jalvanor.scannerpro.control.ui.copy_move;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.page_list.PageListActivity;
import com.jalvanor.scannerpro.model.ScanNode;
import com.jalvanor.scannerpro.model.ScanStorage;

import java.io.IOException;
import java.util.ArrayList;

class CopyMoveTask extends AsyncTask<Void, Void, Intent> {
    final CopyMoveActivity activity;
    final int targetIndex;
    /**
     * Set and read only on the main thread, in onPostExecute and ShowProgressRunnable, so it needs
     * no synchronization.
     */
    boolean finished = false;

    CopyMoveTask(CopyMoveActivity activity, int targetIndex) {
        this.activity = activity;
        this.targetIndex = targetIndex;
    }

    @Override
    protected Intent doInBackground(Void... params) {
        try {
            ScanNode targetDoc = activity.documents.get(targetIndex);
            ArrayList<ScanNode> pages = null;
            Intent intent = null;
            // Both branches copy first. Originals are removed only after appendCopies returns, so
            // an IOException leaves the source unchanged.
            if (activity.type == 0) {
                pages = targetDoc.appendCopies(activity.selectedPages);
            } else {
                pages = targetDoc.appendCopies(activity.selectedPages);
                ArrayList<String> ids = new ArrayList<>();
                for (ScanNode page : activity.selectedPages) {
                    ids.add(page.getFileName());
                }
                activity.document.removeChildren(ids);
                // For example, moving both pages of a 2-page document leaves it with no children,
                // so the document itself is removed from the root.
                if (activity.document.getChildren().size() == 0) {
                    ArrayList<String> documentIds = new ArrayList<>();
                    documentIds.add(activity.document.getFileName());
                    ScanStorage.getInstance().getRoot().removeChildren(documentIds);
                }
            }
            // The ids of the new copies, not of the originals, are sent so the page list can show
            // the pages just added.
            ArrayList<String> newPageIds = new ArrayList<>();
            for (ScanNode copiedPage : pages) {
                newPageIds.add(copiedPage.getFileName());
            }
            intent = new Intent(activity, PageListActivity.class);
            intent.putExtra("INTENT_KEY_DOCUMENT_ID", targetDoc.getFileName());
            intent.putStringArrayListExtra("INTENT_KEY_ADD_NEW_PAGE_ID_LIST", newPageIds);
            // CLEAR_TOP brings an existing PageListActivity in the back stack forward and closes
            // the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return intent;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an IOException no page list is opened; the activity tells so and still finishes.
        return null;
    }

    @Override
    protected void onPostExecute(Intent intent) {
        finished = true;
        // The dialog may never have appeared if the work took less than 500 ms.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        if (intent != null) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
        }
        activity.finish();
    }

    @Override
    protected void onPreExecute() {
        // The short delay means quick operations finish without the dialog ever being shown.
        activity.mHandler.postDelayed(new ShowProgressRunnable(this), 500);
    }

}
