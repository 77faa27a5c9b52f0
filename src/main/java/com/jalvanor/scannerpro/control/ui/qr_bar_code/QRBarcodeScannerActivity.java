/*
 * Shows a full-screen camera scanner and, once a code is decoded, presents its text in a dialog
 * that offers to share it as plain text or to close the screen. The camera runs only between
 * onResume and onPause. In onResume the activity also registers itself as the scan result handler.
 * handleResult fills resultText and resultDialog, which onClick and onShow later read, so both
 * depend on a scan having happened first.
 */
package com.jalvanor.scannerpro.control.ui.qr_bar_code;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;

import com.jalvanor.scannerpro.R;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRBarcodeScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler, DialogInterface.OnClickListener, DialogInterface.OnShowListener {

    private ZXingScannerView scannerView;
    private AlertDialog resultDialog;
    private String resultText;

    @Override
    public void onCreate (Bundle arguments)
    {
        super.onCreate(arguments);
        this.scannerView = new ZXingScannerView(this);
        setContentView(this.scannerView);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        this.scannerView.stopCamera();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The handler is attached before the camera starts, so that any decoded frame has a
        // receiver.
        this.scannerView.setResultHandler(this);
        this.scannerView.startCamera();
    }

    @Override
    /**
     * Handle scan result. Called by Zxing Scanner library
     */
    public void handleResult(Result rawResult)
    {
        // The text is kept in a field because the share branch of onClick needs it after this
        // method has returned.
        this.resultText = rawResult.getText();
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));

        builder.setTitle(R.string.result);
        builder.setPositiveButton(R.string.share, this);
        builder.setNegativeButton(R.string.cancel, this);
        builder.setMessage(this.resultText);

        this.resultDialog = builder.create();
        // The listener is set before show() because the dialog's buttons can only be fetched and
        // recolored once the dialog is showing.
        this.resultDialog.setOnShowListener(this);
        resultDialog.show();
    }

    @Override
    /**
     * Handle result dialog's button actions
     */
    public void onClick (DialogInterface dialog, int which)
    {
        // This branch runs for the share button; every other button takes the cancel path.
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            // The camera stops here, but the activity stays open behind the share chooser.
            this.scannerView.stopCamera();
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);

            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, this.resultText);
            // The chooser lets the user pick any app that accepts ACTION_SEND with text/plain.
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
        }
        else
        {
            this.resultDialog.dismiss();
            this.scannerView.stopCamera();
            // Cancelling closes the scanner screen entirely instead of returning to scanning.
            finish();
        }
    }

    @Override
    /**
     * This method applies the button text color to the result dialog
     * @see DialogInterface.OnShowListener
     */
    public void onShow (DialogInterface dialog)
    {
        this.resultDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dialogButton));
        this.resultDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dialogButton));
    }
}
