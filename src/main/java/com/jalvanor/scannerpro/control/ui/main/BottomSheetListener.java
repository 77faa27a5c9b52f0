package com.jalvanor.scannerpro.control.ui.main;

import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

/**
 * Leaves select mode when the user drags the action sheet down, as the back arrow does.
 */
class BottomSheetListener extends BottomSheetBehavior.BottomSheetCallback {
    final MainActionController host;

    BottomSheetListener(MainActionController host) {
        this.host = host;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // State 12 on channel 10 is select mode; the sheet is expanded only there.
        if (newState == BottomSheetBehavior.STATE_COLLAPSED && host.actionBus.getResult(10) == 12) {
            // This sends result 11, which ListModeCallback stores as view mode. Other sheet
            // states, such as dragging, send nothing.
            host.actionBus.dispatchResult(10, 11, null);
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
    }
}
