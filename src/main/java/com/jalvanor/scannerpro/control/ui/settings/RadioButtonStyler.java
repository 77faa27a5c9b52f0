/*
 * Runs when the dialog appears and copies the layout button's layout params, gravity, layout
 * direction and text settings onto each radio group child after the first, so buttons built in
 * code line up with the one inflated from the layout.
 */
package com.jalvanor.scannerpro.control.ui.settings;

import android.content.DialogInterface;
import android.widget.RadioButton;

class RadioButtonStyler implements DialogInterface.OnShowListener {
    final RadioListDialog dialog;

    RadioButtonStyler(RadioListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        int count = dialog.radioGroup.getChildCount();
        if (count > 1)
            for (int i = 1; i < count; i++) {
                // Every child after index 0 must be a RadioButton, or this cast throws.
                RadioButton item = (RadioButton) dialog.radioGroup.getChildAt(i);
                item.setLayoutParams(dialog.defaultButton.getLayoutParams());
                item.setGravity(dialog.defaultButton.getGravity());
                item.setLayoutDirection(dialog.defaultButton.getLayoutDirection());
                item.setTextAlignment(dialog.defaultButton.getTextAlignment());
                item.setTextDirection(dialog.defaultButton.getTextDirection());
            }
    }
}
