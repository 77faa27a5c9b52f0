/*
 * Sends the recognized OCR text to the system share chooser as plain text, then closes the dialog.
 * hasText gates it, because while recognizing or after nothing was found the view holds a status
 * message rather than a result; an empty view is ignored too.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.jalvanor.scannerpro.R;

class ShareClickListener implements View.OnClickListener {
    final OcrDialog dialog;
    ShareClickListener(OcrDialog dialog) {
        this.dialog=dialog;
    }

    @Override
    public void onClick(View view) {
        if (!dialog.hasText) return;
        String text = dialog.resultView==null?"":dialog.resultView.getText().toString();
        if (!TextUtils.isEmpty(text)){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            dialog.activity.startActivity(Intent.createChooser(sendIntent,dialog.activity.getResources().getString(R.string.share)));
            dialog.dismiss();
        }
    }
}
