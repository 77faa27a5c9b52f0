/*
 * Points the action sheet at the document whose file name arrives under
 * KEY_ACTION_SHOW_DOCUMENT_ID on bus request 30. Result 31 shows the sheet expanded with the
 * document's label, and result 32 goes straight to the save-as dialog without showing the sheet.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;

import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;
import com.jalvanor.scannerpro.model.ScanStorage;

class ShowDocumentListener implements EventDispatcher.ResultListener {
    final DocumentActionSheet sheet;

    ShowDocumentListener(DocumentActionSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public int getRequestCode() {
        return 30;
    }

    @Override
    public void onResult(int resultCode, Bundle result) {
        switch (resultCode) {
            case 31: {
                String id = result.getString("KEY_ACTION_SHOW_DOCUMENT_ID");
                // The result of findChild is used without a check, so the id must name a child of
                // the storage root.
                sheet.document = ScanStorage.getInstance().getRoot().findChild(id);
                sheet.nameView.setText(sheet.document.getLabel());
                sheet.sheetDialog.show();
                sheet.sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            }
            case 32: {
                String id = result.getString("KEY_ACTION_SHOW_DOCUMENT_ID");
                sheet.document = ScanStorage.getInstance().getRoot().findChild(id);
                sheet.showSaveAsDialog();
                break;
            }
        }
    }
}
