/*
 * On request 50, result 51, opens MainActivity with the list of empty-document ids to delete and
 * closes the preview; other results are ignored.
 */
package com.jalvanor.scannerpro.control.ui.page_preview;

import android.content.Intent;
import android.os.Bundle;

import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;
import com.jalvanor.scannerpro.control.ui.main.MainActivity;

class ReturnToMainListener implements EventDispatcher.ResultListener {
    final PagePreviewActivity owner;

    ReturnToMainListener(PagePreviewActivity owner) {
        this.owner = owner;
    }

    @Override
    public int getRequestCode() {
        return 50;
    }

    @Override
    public void onResult(int resultId, Bundle data) {
        if (resultId == 51) {
            Intent mainIntent = new Intent(this.owner, MainActivity.class);
            // Moves the list from the result key to the intent key; result 51 needs a non-null
            // bundle.
            mainIntent.putStringArrayListExtra("INTENT_KEY_DELETE_DOCUMENT_ID_LIST",
                    data.getStringArrayList("ACTION_ACTIVITY_DELETE_EMPTY_DOCUMENT_ID_LIST_KEY"));
            // With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing MainActivity
            // are cleared.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.owner.startActivity(mainIntent);
            // Finishing keeps the preview from remaining in the back stack.
            this.owner.finish();
        }
    }
}
