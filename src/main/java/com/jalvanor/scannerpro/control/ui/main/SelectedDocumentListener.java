package com.jalvanor.scannerpro.control.ui.main;

import com.jalvanor.scannerpro.model.ScanNode;

/**
 * Records the tapped document's file name and opens its action sheet (bus 30/31), which looks it up by id.
 */
class SelectedDocumentListener implements DocumentListAdapter.DocumentViewHolder.ViewHolderItemListener {
    final DocumentListAdapter adapter;

    SelectedDocumentListener(DocumentListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemAction(int item, int position) {
        ScanNode document = adapter.documents.get(position);
        // The same bundle is reused for every tap, so each call overwrites the previous id.
        adapter.selectionBundle.putString("KEY_ACTION_SHOW_DOCUMENT_ID", document.getFileName());
        adapter.actionBus.dispatchResult(30, 31, adapter.selectionBundle);
    }
}
