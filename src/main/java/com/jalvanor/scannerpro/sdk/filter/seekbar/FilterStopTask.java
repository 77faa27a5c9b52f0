package com.jalvanor.scannerpro.sdk.filter.seekbar;

import android.widget.SeekBar;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

/**
 * Runs off the UI thread and hands the filter at the released position to the handler.
 */
class FilterStopTask implements Runnable {

    final FilterSeekbar seekbar;
    final SeekBar seekBar;

    FilterStopTask(FilterSeekbar seekbar, SeekBar seekBar) {
        this.seekbar = seekbar;
        this.seekBar = seekBar;
    }

    @Override
    public void run() {
        if (seekbar.callback != null) {
            // Progress is captured here at release, whereas the contrast and saturation final
            // tasks read it only when they run. The update task clears pendingUpdate itself.
            EasyScannerApplication.getBackgroundHandler().post(new FilterUpdateTask(seekbar, seekBar.getProgress()));
        }
    }
}
