/*
 * Runs on its own thread after touch stops. It posts a ColorFinalTask only when a listener is set,
 * and it always clears pendingUpdate so the next drag can post updates.
 */
package com.jalvanor.scannerpro.sdk.filter.seekbar;

import android.widget.SeekBar;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

class ColorStopTask implements Runnable {

    final ColorSeekbar seekbar;
    final SeekBar seekBar;

    ColorStopTask(ColorSeekbar seekbar, SeekBar seekBar) {
        this.seekbar = seekbar;
        this.seekBar = seekBar;
    }

    @Override
    public void run() {
        if (seekbar.callback != null) {
            EasyScannerApplication.getBackgroundHandler().post(new ColorFinalTask(this));
        }
        seekbar.pendingUpdate = null;
    }
}
