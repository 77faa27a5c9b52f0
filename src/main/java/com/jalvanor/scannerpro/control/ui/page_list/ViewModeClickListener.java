/*
 * Click handler for the view options menu's view-mode item: calls the menu's callback if one is
 * set, then dismisses the popup.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.view.View;

class ViewModeClickListener implements View.OnClickListener {
    final ViewOptionsMenu owner;

    ViewModeClickListener(ViewOptionsMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.callback != null) {
            owner.callback.onViewModeClick();
        }

        owner.menu.dismiss();
    }
}
