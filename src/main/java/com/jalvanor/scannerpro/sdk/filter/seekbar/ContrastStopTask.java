/*
 * Runs when a contrast drag ends: it posts ContrastFinalTask to the application's background
 * handler if a callback is set, and clears the seekbar's pendingUpdate either way.
 */
package com.jalvanor.scannerpro.sdk.filter.seekbar;

import android.widget.SeekBar;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

class ContrastStopTask implements Runnable {

    final ContrastSeekbar seekbar;
    final SeekBar seekBar;

    ContrastStopTask(ContrastSeekbar seekbar, SeekBar seekBar) {
        this.seekbar = seekbar;
        this.seekBar = seekBar;
    }

    @Override
    public void run() {
        if (seekbar.callback != null) {
            EasyScannerApplication.getBackgroundHandler().post(new ContrastFinalTask(this));
        }
        seekbar.pendingUpdate = null;
    }
}
