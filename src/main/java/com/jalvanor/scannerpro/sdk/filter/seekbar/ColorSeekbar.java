/*
 * A 0–100 color slider that applies FilterManager's COLOR adjustment away from the UI thread. Drag
 * positions are posted as ColorUpdateTask runs on the app's background handler, one pending at a
 * time. Releasing the bar starts a ColorStopTask on a new thread to post the final step. Results
 * reach a ColorListener, which gets the applied value but not the position.
 */
package com.jalvanor.scannerpro.sdk.filter.seekbar;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

import app.scanner.util.DebugLog;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

/**
 * Seekbar for adjusting color.
 */
public class ColorSeekbar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * May be null; every task checks it first, so nothing is applied without a listener.
     */
    ColorListener callback;
    /**
     * Non-null while a color update is queued or running. Drag positions reported meanwhile are
     * skipped, not queued.
     */
    Runnable pendingUpdate;

    public ColorSeekbar(Context context) {
        super(context);
        setupSeekBar();
    }

    public ColorSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupSeekBar();
    }

    public ColorSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupSeekBar();
    }

    void setupSeekBar() {
        this.setOnSeekBarChangeListener(this);
        // This initial midpoint is set with fromUser false, so it triggers no adjustment.
        this.setMax(100);
        this.setProgress(50);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && pendingUpdate == null) {
            DebugLog.log("Seekbar change: " + progress);
            pendingUpdate = new ColorUpdateTask(this, progress);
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
        new Thread(new ColorStopTask(this, seekBar)).start();
    }

    public void setCallback(ColorListener callback) {
        this.callback = callback;
    }
}
