/*
 * Handles request code 50, which RecyclerNotifyHandler sends with result 51 once a document has no
 * pages left. It reopens MainActivity, passing on the document id list under the key MainActivity
 * reads. It then closes the page list.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.content.Intent;
import android.os.Bundle;

import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;
import com.jalvanor.scannerpro.control.ui.main.MainActivity;

class DeleteEmptyHandler implements EventDispatcher.ResultListener {

    final PageListActivity activity;

    DeleteEmptyHandler(PageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getRequestCode() {
        return 50;
    }

    @Override
    public void onResult(int resultCode, Bundle data) {
        // Result codes other than 51 are ignored.
        switch (resultCode) {
            case 51:
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putStringArrayListExtra(
                        "INTENT_KEY_DELETE_DOCUMENT_ID_LIST",
                        data.getStringArrayList("ACTION_ACTIVITY_DELETE_EMPTY_DOCUMENT_ID_LIST_KEY")
                );
                // With CLEAR_TOP, an existing MainActivity in the task comes to the front and the
                // activities above it are closed, instead of a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
                break;
        }
    }
}
