/*
 * Listens on request code 20 and updates the selection title and the select-all checkbox from the
 * counts that the adapter listeners send with result 22.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.os.Bundle;
import android.widget.TextView;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;

/**
 * ActionListener for selection count
 */
class SelectionCountListener implements EventDispatcher.ResultListener {

    final MainActivity activity;

    /**
     * Constructor
     *
     * @param activity instance of MainActivity
     */
    SelectionCountListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getRequestCode() {
        return 20;
    }

    @Override
    public void onResult(int resultCode, Bundle params) {
        // Only result 22 carries counts. Results such as 21 and 23 are handled by
        // SelectionModeListener.
        if (resultCode != 22) {
            return;
        }

        // A missing key reads as 0.
        int numSelected = params.getInt("NUM_ITEM_SELECTED");
        int numTotal = params.getInt("KEY_NUM_ITEM_TOTAL");

        TextView selectedTitle = activity.selectedTitle;
        if (selectedTitle != null) {
            // The plural form is chosen by numSelected, and the same number fills the text.
            activity.selectedTitle.setText(
                    activity.getResources().
                            getQuantityString(R.plurals.numberOfItemSelected, numSelected, numSelected));
        }

        // Checked when every item is selected. Zero of zero also counts as equal, so an empty list
        // checks the box.
        activity.selectAllCheckBox.setChecked(numSelected == numTotal);
    }
}
