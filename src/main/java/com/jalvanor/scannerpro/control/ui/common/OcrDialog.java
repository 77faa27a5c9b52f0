/*
 * Shows the recognized text of one scanned page in a dialog with cancel, share and text-size
 * controls. show stores the document and opens the dialog; the show listener then resets the view
 * and calls startOcr, which runs OcrRunnable on a new thread to load the page image and pass it to
 * the text reader. Results return through resultCallback, are written on the UI thread and set
 * hasText, which gates sharing. The helper listener classes read and write the package-private
 * fields here.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.model.ScanNode;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.ocr.text.TextCallback;
import app.scanner.util.SharedPrefs;

public class OcrDialog implements DialogInterface.OnClickListener {
    ScanNode document;
    private Handler handler;
    private EventDispatcher dispatcher;
    private AlertDialog dialog;
    TextView resultView;
    private TextView titleView;
    /**
     * Sizes are in sp; the size buttons move currentTextSize in 0.5 steps between minimum and
     * maximum, and each show resets it to the default.
     */
    final float defaultTextSize = 18;
    final float minTextSize = 10;
    final float maxTextSize = 26;
    float currentTextSize = defaultTextSize;
    private FirebaseAnalytics analytics;
    boolean hasText = false;
    Activity activity;
    final TextCallback resultCallback = new OcrResultCallback(this, 1);

    public OcrDialog(Activity activity, Handler handler, EventDispatcher dispatcher) {
        this.activity = activity;
        this.handler = handler;
        this.dispatcher = dispatcher;
        LayoutInflater inf = LayoutInflater.from(activity);
        View view = inf.inflate(R.layout.dialog_ocr, null, false);
        resultView = (TextView) view.findViewById(R.id.tvResult);
        titleView = (TextView) view.findViewById(R.id.title);
        resultView.setMovementMethod(new ScrollingMovementMethod());
        if (CommonUtils.isOcrBetaEnabled()){
            titleView.setText(R.string.recognized_tex_beta);
        }
        view.findViewById(R.id.cancelButLayout).setOnClickListener(new CancelClickListener(this));
        view.findViewById(R.id.shareButLayout).setOnClickListener(new ShareClickListener(this));
        view.findViewById(R.id.reduceTextSize).setOnClickListener(new DecreaseTextSizeListener(this));
        view.findViewById(R.id.increaseTextSize).setOnClickListener(new IncreaseTextSizeListener(this));
        AlertDialog.Builder d = new AlertDialog.Builder(activity);
        d.setView(view);
        resultView.setTextIsSelectable(true);
        dialog = d.create();
        // Back presses and outside taps do not close the dialog; only the cancel and share
        // controls close it, through dismiss.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        analytics = FirebaseAnalytics.getInstance(activity);
        dialog.setOnShowListener(new DialogShowListener(this));
    }

    final void startOcr() {
        // Clears the first-time OCR flag as soon as recognition starts.
        SharedPrefs.setBoolean(activity, "KEY_PREF_FIRST_TIME_OCR", false);
        Thread t = new Thread(new OcrRunnable(this));
        t.start();
    }

    

    public void onClick(DialogInterface dialog, int which) {
    }

    public void dismiss() {
        if (dialog.isShowing())
            dialog.cancel();
    }

    public void show(ScanNode document) {
        // The document has to be stored before showing, because showing triggers the recognition
        // that reads it.
        this.document = document;
        dialog.show();
    }

}
