/*
 * Click handler for the SaveAsDialog image button. It passes type 1, which SaveTask logs as image
 * and exports through its image branch.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.view.View;

class ImageTypeClickListener implements View.OnClickListener {

    final SaveAsDialog host;

    ImageTypeClickListener(SaveAsDialog saveAsDialog) {
        host = saveAsDialog;
    }

    @Override
    public void onClick(View v) {
        // The image button selects type 1.
        host.updateTypeButtons(1);
    }
}
