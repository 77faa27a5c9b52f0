/*
 * Click handler for the view options menu's select item: calls the menu's callback if one is set,
 * then dismisses the popup.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.view.View;

class SelectClickListener implements View.OnClickListener {
    final ViewOptionsMenu owner;

    SelectClickListener(ViewOptionsMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.callback != null) {
            owner.callback.onSelectClick();
        }

        owner.menu.dismiss();
    }
}
