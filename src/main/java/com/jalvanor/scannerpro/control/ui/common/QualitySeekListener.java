/*
 * Follows the SaveAsDialog quality bar. The label shows progress plus one, so position 0 reads
 * "1". The size estimate is recomputed only when the user releases the bar, not on every step.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.widget.SeekBar;

class QualitySeekListener implements SeekBar.OnSeekBarChangeListener {

    final SaveAsDialog host;

    QualitySeekListener(SaveAsDialog saveAsDialog) {
        host = saveAsDialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        host.qualityLabel.setText(String.valueOf(progress + 1));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        host.showEstimatedSize(host.qualitySeekBar.getProgress());
    }

}
