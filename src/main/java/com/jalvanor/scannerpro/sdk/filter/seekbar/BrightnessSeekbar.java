/*
 * A 0–100 brightness slider that runs FilterManager adjustments away from the UI thread. While the
 * user drags, onProgressChanged posts at most one BrightnessUpdateTask at a time to the app's
 * background handler. Releasing the bar starts a BrightnessStopTask on a new thread, which posts
 * the final adjustment and clears the pending marker. The AdjustListener hears about the seek
 * start, each applied step and the finished result.
 */
package com.jalvanor.scannerpro.sdk.filter.seekbar;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

import app.scanner.util.DebugLog;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

/**
 * Seekbar for adjusting brightness.
 */
public class BrightnessSeekbar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * May be null; every task checks it before applying anything, so with no listener no
     * adjustment is computed.
     */
    AdjustListener callback;
    /**
     * Non-null while an update task is queued or running, and cleared by that task or by the stop
     * task. Positions reported meanwhile are dropped: a drag from 50 to 60 may post 51 and then
     * only the first position reported after 51 finishes.
     */
    Runnable pendingUpdate;

    public BrightnessSeekbar(Context context) {
        super(context);
        setupSeekBar();
    }

    public BrightnessSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupSeekBar();
    }

    public BrightnessSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupSeekBar();
    }

    void setupSeekBar() {
        this.setOnSeekBarChangeListener(this);
        // The range is 0–100, starting at the midpoint. This setProgress is not from the user, so
        // it posts no update.
        this.setMax(100);
        this.setProgress(50);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && pendingUpdate == null) {
            DebugLog.log("Seekbar change: " + progress);
            pendingUpdate = new BrightnessUpdateTask(this, progress);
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
        // The stop task runs on its own thread and only posts the final task and clears
        // pendingUpdate.
        new Thread(new BrightnessStopTask(this, seekBar)).start();
    }

    public void setCallback(AdjustListener callback) {
        this.callback = callback;
    }
}
