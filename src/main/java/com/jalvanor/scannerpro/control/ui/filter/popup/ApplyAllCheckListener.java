/*
 * Forwards each check-state change of the menu's apply-all box to the FilterChangeListener,
 * together with the seekbar's current progress.
 */
package com.jalvanor.scannerpro.control.ui.filter.popup;

import android.widget.CompoundButton;

class ApplyAllCheckListener implements CompoundButton.OnCheckedChangeListener {
    final FilterMenu menu;
    final FilterMenu.FilterChangeListener listener;

    ApplyAllCheckListener(FilterMenu filterMenu, FilterMenu.FilterChangeListener listener) {
        this.menu        = filterMenu;
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (listener != null) {
            // The level sent is the seekbar's progress at the moment of the toggle, not the page's
            // stored level.
            listener.onApplyChanged(menu.applyAllCheckBox.isChecked(), menu.seekbar.getProgress());
        }
    }
}
