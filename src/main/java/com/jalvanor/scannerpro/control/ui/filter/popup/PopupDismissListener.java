/*
 * Relays a PopupWindow dismissal to the FilterActionPopup's listener. The listener field is read
 * at dismiss time, so one set later still receives it, and nothing happens when it is null.
 */
package com.jalvanor.scannerpro.control.ui.filter.popup;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final FilterActionPopup popup;

    PopupDismissListener(FilterActionPopup filterActionPopup) {
        this.popup = filterActionPopup;
    }

    @Override
    public void onDismiss() {
        if (popup.listener != null) {
            popup.listener.onDismiss();
        }
    }
}
