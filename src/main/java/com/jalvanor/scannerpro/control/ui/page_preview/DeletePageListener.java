/*
 * Handles the page-delete result (request 90, result 91) sent by the preview activity. It removes
 * the listed pages from the document, closes the screen when none are left, and otherwise drops
 * the first listed page from the pager.
 */
package com.jalvanor.scannerpro.control.ui.page_preview;

import android.os.Bundle;

import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;

import app.scanner.util.DebugLog;

import java.io.IOException;
import java.util.ArrayList;

class DeletePageListener implements EventDispatcher.ResultListener {
    final PagePreviewActivity owner;

    DeletePageListener(PagePreviewActivity owner) {
        this.owner = owner;
    }

    @Override
    public int getRequestCode() {
        return 90;
    }

    @Override
    public void onResult(int resultId, Bundle data) {
        DebugLog.log("Delete page listener");
        // Other result codes on request 90, such as the rename result 92, are ignored here.
        if (resultId == 91) {
            ArrayList<String> pages = data.getStringArrayList("ACTION_PAGE_PREVIEW_ITEM_ID_LIST_KEY");
            if (pages != null && pages.size() > 0) {
                try {
                    this.owner.document.removeChildren(pages);
                } catch (IOException error) {
                    error.printStackTrace();
                }
                // Finishing before touching the adapter keeps showPage from running on an empty
                // page list.
                if (this.owner.document.getChildren().size() == 0) {
                    this.owner.finish();
                    return;
                }
                ((PagePreviewActivity.PagePreviewAdapter) this.owner.adapter).removePage(pages.get(0));
            }
        }
    }
}
