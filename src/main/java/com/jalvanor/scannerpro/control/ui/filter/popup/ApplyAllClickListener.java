/*
 * Lets a tap anywhere on the apply-all row flip the checkbox; the box's own change callback then
 * fires ApplyAllCheckListener.
 */
package com.jalvanor.scannerpro.control.ui.filter.popup;

import android.view.View;

class ApplyAllClickListener implements View.OnClickListener {
    final FilterMenu menu;
    ApplyAllClickListener(FilterMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.applyAllCheckBox.setChecked(!menu.applyAllCheckBox.isChecked());
    }
}
