/*
 * A 0–100 contrast slider that runs FilterManager's CONTRAST adjustment away from the UI thread.
 * While dragging, each user change posts a ContrastUpdateTask to the app's background handler, but
 * only when none is pending. Releasing the bar starts a ContrastStopTask on a new thread. The
 * AdjustListener is told about the seek start and each applied step.
 */
package com.jalvanor.scannerpro.sdk.filter.seekbar;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

import app.scanner.util.DebugLog;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

/**
 * Seekbar for adjusting contrast.
 */
public class ContrastSeekbar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * May be null; ContrastUpdateTask and onStartTrackingTouch check it before use.
     */
    AdjustListener callback;
    /**
     * Set when an update is posted and cleared by ContrastUpdateTask when it finishes. Positions
     * that arrive while it is set are dropped, so fast drags apply only some of the values.
     */
    Runnable pendingUpdate;

    public ContrastSeekbar(Context context) {
        super(context);
        setupSeekBar();
    }

    public ContrastSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupSeekBar();
    }

    public ContrastSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupSeekBar();
    }

    void setupSeekBar() {
        this.setOnSeekBarChangeListener(this);
        this.setMax(100);
        // The programmatic midpoint has fromUser false, so no adjustment runs on construction.
        this.setProgress(50);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && pendingUpdate == null) {
            DebugLog.log("Seekbar change: " + progress);
            pendingUpdate = new ContrastUpdateTask(this, progress);
            EasyScannerApplication.getBackgroundHandler().post(pendingUpdate);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (callback != null) {
            callback.onSeekStart();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        new Thread(new ContrastStopTask(this, seekBar)).start();
    }

    public void setCallback(AdjustListener callback) {
        this.callback = callback;
    }
}
