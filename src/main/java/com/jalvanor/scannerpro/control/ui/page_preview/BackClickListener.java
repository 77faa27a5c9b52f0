/*
 * Toolbar back-button handler that sends the tap through the preview activity's onBackPressed,
 * like the hardware back key.
 */
package com.jalvanor.scannerpro.control.ui.page_preview;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final PagePreviewActivity owner;

    BackClickListener(PagePreviewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.onBackPressed();
    }
}
