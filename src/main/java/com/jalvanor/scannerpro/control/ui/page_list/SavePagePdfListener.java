package com.jalvanor.scannerpro.control.ui.page_list;

import android.os.Bundle;

import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;
import com.jalvanor.scannerpro.model.ScanNode;

import java.util.ArrayList;

/**
 * Handles bus request 30 with result 32, sent by a page's save-as-PDF button: opens the save-as
 * dialog for that one page.
 */
class SavePagePdfListener implements EventDispatcher.ResultListener {
    final PageListActivity activity;

    SavePagePdfListener(PageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getRequestCode() {
        return 30;
    }

    @Override
    public void onResult(int resultCode, Bundle data) {
        // Only result 32 is handled; other results on request 30 have no effect here.
        if (resultCode == 32) {
            // A one-element list, so saveAsPdf handles a single page the same way as several.
            ArrayList<ScanNode> page = new ArrayList<>();
            page.add(activity.document.findChild(data.getString("KEY_ACTION_SHOW_PAGE_ID")));
            activity.saveAsPdf(page);
        }
    }
}
