/*
 * Turns the two radio selections into an order code, passes it to the callback as intention 2, and
 * then closes the dialog.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.view.View;

import com.jalvanor.scannerpro.R;

class SortConfirmListener implements View.OnClickListener {
    final SortByDialog sortDialog;

    SortConfirmListener(SortByDialog dialog) {
        this.sortDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // 1/2: date ascending/descending, 3/4: name ascending/descending
        int order = 0;
        // Any key other than date counts as name, and any direction other than descending counts
        // as ascending; for example, name with descending gives 4.
        if (sortDialog.sortByGroup.getCheckedRadioButtonId() == R.id.rbSortByDate) {
            if (sortDialog.orderGroup.getCheckedRadioButtonId() == R.id.rbgOrderByDes) {
                order = 2;
            } else {
                order = 1;
            }
        } else {
            if (sortDialog.orderGroup.getCheckedRadioButtonId() == R.id.rbgOrderByDes) {
                order = 4;
            } else {
                order = 3;
            }
        }
        // The callback runs before the dialog is cancelled, with index 0 and a null name.
        sortDialog.callback.onConfirm(2, order, 0, null);
        if (sortDialog.dialog != null) {
            sortDialog.dialog.cancel();
        }
    }
}
