/*
 * Listens on request code 10, stores the raw result code as the adapter's viewMode, and redraws
 * every row. Any code sent on request 10, such as 11 from GuideStepListener, becomes the stored
 * mode.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.os.Bundle;

import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;

/**
 * Update List display Mode (List / Grid)
 */
class ModeChangeListener implements EventDispatcher.ResultListener {
    final DocumentListAdapter adapter;

    /**
     * Constructor
     *
     * @param adapter instance of DocumentListAdapter
     */
    ModeChangeListener(DocumentListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getRequestCode() {
        return 10;
    }

    @Override
    public void onResult(int resultCode, Bundle params) {
        adapter.viewMode = resultCode;
        adapter.notifyDataSetChanged();
    }
}
