/*
 * Seek bar listener for the effect strength. Each change stores the value in maskValue, and while
 * the thumb is dragged the top menu, buttons and seek bar are hidden and the seek bar layout is
 * recoloured.
 */
package com.jalvanor.scannerpro.control.ui.effect;

import android.view.View;
import android.widget.SeekBar;

import app.scanner.util.DebugLog;

class EffectSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final EffectActivity activity;

    EffectSeekBarListener(EffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        DebugLog.log("Effect value: " + progress);
        activity.maskValue = progress;
        // A new UpdateMaskTask starts only when maskTask is null, so changes made while one is set
        // are only kept in maskValue.
        if (activity.maskTask == null) {
            activity.maskTask = activity.new UpdateMaskTask();
            activity.maskTask.execute(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // This hide is paired with the show in onStopTrackingTouch; the layout uses normalColor
        // while dragging and highlightColor after.
        activity.topMenuLayout.setVisibility(View.INVISIBLE);
        activity.buttonContainer.setVisibility(View.INVISIBLE);
        activity.seekBar.setVisibility(View.INVISIBLE);
        if (activity.seekBarLayout != null) {
            activity.seekBarLayout.setBackgroundColor(activity.normalColor);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.topMenuLayout.setVisibility(View.VISIBLE);
        activity.buttonContainer.setVisibility(View.VISIBLE);
        activity.seekBar.setVisibility(View.VISIBLE);
        if (activity.seekBarLayout != null) {
            activity.seekBarLayout.setBackgroundColor(activity.highlightColor);
        }
    }
}
