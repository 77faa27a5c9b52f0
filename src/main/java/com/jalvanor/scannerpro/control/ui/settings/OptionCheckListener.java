/*
 * Turns a checked radio button into a selection report and then cancels the dialog, which also
 * fires the dismiss callback.
 */
package com.jalvanor.scannerpro.control.ui.settings;

import android.widget.RadioGroup;

import com.jalvanor.scannerpro.R;

class OptionCheckListener implements RadioGroup.OnCheckedChangeListener {
    final RadioListDialog dialog;

    OptionCheckListener(RadioListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        if (dialog.listener != null) {
            // The layout's button reports 1 and added item i has id i+1, so the third item (index
            // 2) reports 3.
            dialog.listener.onSelect(checkId == R.id.radioButton ? 1 : checkId);
        }
        dialog.cancel();
    }
}
