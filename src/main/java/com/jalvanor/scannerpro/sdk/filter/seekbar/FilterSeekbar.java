/*
 * A 0–100 filter-intensity slider built like the adjustment seekbars. Drag positions become
 * FilterUpdateTask posts to the app's background handler, one pending at a time, and releasing the
 * bar starts a FilterStopTask on a new thread. It also keeps the selected filter type and a ready
 * flag in package-private fields, which classes in this package can read.
 */
package com.jalvanor.scannerpro.sdk.filter.seekbar;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

import app.scanner.util.DebugLog;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;
import com.jalvanor.scannerpro.sdk.filter.FilterManager;

/**
 * Custom seekbar for adjusting filter intensity.
 */
public class FilterSeekbar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * May be null; onStartTrackingTouch checks it before calling onSeekStart.
     */
    FilterListener callback;
    /**
     * Non-null while a posted FilterUpdateTask is outstanding. User changes arriving meanwhile are
     * dropped instead of queued.
     */
    Runnable pendingUpdate;
    /**
     * Null until setFilter or setMenu is called; both methods write it.
     */
    FilterManager.FilterType currentFilter;
    /**
     * False until the first setFilter call; setMenu changes the filter without touching this flag.
     */
    boolean filterReady = false;

    public FilterSeekbar(Context context) {
        super(context);
        setupSeekBar();
    }

    public FilterSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupSeekBar();
    }

    public FilterSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupSeekBar();
    }

    void setupSeekBar() {
        this.setOnSeekBarChangeListener(this);
        this.setMax(100);
        // The initial midpoint is set programmatically, so onProgressChanged sees fromUser false
        // and posts nothing.
        this.setProgress(50);
    }

    public void setFilter(FilterManager.FilterType filter) {
        filterReady = false;
        currentFilter = filter;
        filterReady = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags post work. For example, if 40 is still pending, a move to 45 is ignored
        // and the next position reported after it clears gets posted.
        if (fromUser && pendingUpdate == null) {
            DebugLog.log("Seekbar change: " + progress);
            pendingUpdate = new FilterUpdateTask(this, progress);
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
        new Thread(new FilterStopTask(this, seekBar)).start();
    }

    public void setCallback(FilterListener callback) {
        this.callback = callback;
    }

    public void setMenu(FilterManager.FilterType filter) {
        this.currentFilter = filter;
    }
}
