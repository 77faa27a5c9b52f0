/*
 * Sort-order dialog for the page list, built from an inflated layout through an
 * AlertDialog.Builder. The constructor preselects a radio button from the current mode and wires
 * the two buttons. createDialog must then be called: it creates the AlertDialog, stores it in
 * dialog, and that is the dialog the button listeners cancel.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.OnConfirmListener;

class SortByDialog extends Dialog {

    Dialog dialog;

    OnConfirmListener listener;

    RadioGroup sortGroup;

    private AlertDialog.Builder builder;

    SortByDialog(Activity activity, int mode, OnConfirmListener listener) {
        super(activity);

        this.listener = listener;

        LayoutInflater inflater = activity.getLayoutInflater();
        View root = inflater.inflate(R.layout.activity_page_list_dialog_sort_by, null);

        sortGroup = root.findViewById(R.id.rbgSortBy);

        // Mode 3 selects first-on-top; any other mode, 4 included, selects last-on-top.
        if (mode == 3) {
            sortGroup.check(R.id.rbFistOnTop);
        } else {
            sortGroup.check(R.id.rbLastOnTop);
        }

        builder = new AlertDialog.Builder(activity);
        builder.setView(root);

        root.findViewById(R.id.positiveButton).setOnClickListener(new SortConfirmClickListener(this));

        root.findViewById(R.id.negativebButton).setOnClickListener(new SortCancelClickListener(this));
    }

    public Dialog createDialog() {
        dialog = builder.create();
        // The transparent window background lets the inflated layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return dialog;
    }
}
