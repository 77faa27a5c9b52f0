/*
 * A 0–100 saturation slider that hands adjustments to the app's background handler instead of
 * running them on the UI thread. While dragging, onProgressChanged posts a SaturationUpdateTask
 * only when none is pending. Releasing the bar starts a SaturationStopTask on a new thread. The
 * AdjustListener set through setCallback is told when seeking starts.
 */
package com.jalvanor.scannerpro.sdk.filter.seekbar;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

import app.scanner.util.DebugLog;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

/**
 * Seekbar for adjusting saturation.
 */
public class SaturationSeekbar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * May be null; onStartTrackingTouch checks it before calling onSeekStart.
     */
    AdjustListener callback;
    /**
     * Marks a posted SaturationUpdateTask that has not yet been cleared. Positions reported while
     * it is set are dropped, so only some drag positions are applied.
     */
    Runnable pendingUpdate;

    public SaturationSeekbar(Context context) {
        super(context);
        setupSeekBar();
    }

    public SaturationSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupSeekBar();
    }

    public SaturationSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupSeekBar();
    }

    void setupSeekBar() {
        this.setOnSeekBarChangeListener(this);
        this.setMax(100);
        // Starts at the midpoint of 0–100; being programmatic, this posts no update.
        this.setProgress(50);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && pendingUpdate == null) {
            DebugLog.log("Seekbar change: " + progress);
            pendingUpdate = new SaturationUpdateTask(this, progress);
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
        new Thread(new SaturationStopTask(this, seekBar)).start();
    }

    public void setCallback(AdjustListener callback) {
        this.callback = callback;
    }
}
