/*
 * Updates the selection title and select-all check box for request code 20, or closes the screen.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.os.Bundle;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;

class SelectionCountHandler implements EventDispatcher.ResultListener {

    final PageListActivity activity;

    SelectionCountHandler(PageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getRequestCode() {
        return 20;
    }

    @Override
    public void onResult(int resultCode, Bundle data) {
        switch (resultCode) {
            case 22:
                // A missing key reads as 0.
                int numItemSelected = data.getInt("NUM_ITEM_SELECTED");
                int numItemTotal = data.getInt("KEY_NUM_ITEM_TOTAL");
                // The count is passed both as the plural quantity and as the format argument.
                activity.selectedCountTitle.setText(
                        activity.getResources().getQuantityString(
                                R.plurals.numberOfItemSelected,
                                numItemSelected,
                                numItemSelected
                        )
                );
                // Example: 3 of 5 selected leaves the box unchecked and 5 of 5 checks it; 0 of 0
                // also checks it.
                activity.selectAllCheckBox.setChecked(numItemSelected == numItemTotal);
                break;
            case 26:
                activity.finish();
                break;
        }
    }
}
