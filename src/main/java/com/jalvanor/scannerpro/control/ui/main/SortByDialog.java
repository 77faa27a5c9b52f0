/*
 * Builds the sort-options dialog from a layout with two radio groups, one for the sort key and one
 * for the direction, preselected from the current order code. Callers construct it with that code
 * and a listener, then call buildDialog to create the AlertDialog. The confirm and cancel
 * listeners reach the created dialog through the dialog field, which stays null until buildDialog
 * runs.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioGroup;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.OnConfirmListener;

class SortByDialog extends Dialog {
    RadioGroup sortByGroup;
    RadioGroup orderGroup;
    private AlertDialog.Builder builder;
    Dialog dialog;
    OnConfirmListener callback;

    SortByDialog(Activity context, int order, OnConfirmListener callback) {
        super(context);
        this.callback = callback;
        View layout = context.getLayoutInflater().inflate(R.layout.activity_main_dialog_sort_by, null);
        sortByGroup = layout.findViewById(R.id.rbgSortBy);
        // Codes 3 and 4 preselect alphabetical sorting; any other value, including 0, falls back
        // to date.
        if (order != 3 && order != 4) {
            sortByGroup.check(R.id.rbSortByDate);
        } else {
            sortByGroup.check(R.id.rbSortByAlphabet);
        }
        orderGroup = layout.findViewById(R.id.rbgOrderBy);
        // Codes 1 and 3 preselect ascending, and every other code selects descending, so order 4
        // shows alphabetical descending.
        if (order != 3 && order != 1) {
            orderGroup.check(R.id.rbgOrderByDes);
        } else {
            orderGroup.check(R.id.rbgOrderByAsc);
        }
        builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        layout.findViewById(R.id.positiveButton).setOnClickListener(new SortConfirmListener(this));
        layout.findViewById(R.id.negativebButton).setOnClickListener(new SortCancelListener(this));
    }

    public Dialog buildDialog() {
        dialog = builder.create();
        // The window background is made transparent so only the inflated layout's own background
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
