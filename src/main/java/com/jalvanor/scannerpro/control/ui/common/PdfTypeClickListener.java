/*
 * Click handler for the SaveAsDialog PDF button. It passes type 0, which SaveTask exports as PDF
 * and logs under the PDF event.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.view.View;

class PdfTypeClickListener implements View.OnClickListener {

    final SaveAsDialog host;

    PdfTypeClickListener(SaveAsDialog saveAsDialog) {
        host = saveAsDialog;
    }

    @Override
    public void onClick(View v) {
        // The PDF button selects type 0.
        host.updateTypeButtons(0);
    }
}
