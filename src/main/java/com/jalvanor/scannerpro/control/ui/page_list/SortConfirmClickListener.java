/*
 * Confirm button handler for SortByDialog: maps the checked radio button to sort mode 3 for
 * first-on-top, or 4 otherwise, passes it to the listener with code 2, then cancels the dialog.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.view.View;

import com.jalvanor.scannerpro.R;

class SortConfirmClickListener implements View.OnClickListener {
    final SortByDialog owner;

    SortConfirmClickListener(SortByDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        int checked = owner.sortGroup.getCheckedRadioButtonId();

        // Mode 4 is also the result when no button is checked.
        int sortMode = 4;

        if (checked == R.id.rbFistOnTop) {
            sortMode = 3;
        }

        owner.listener.onConfirm(2,
                sortMode, 0, null);

        if(owner.dialog != null) {
            owner.dialog.cancel();
        }
    }
}
