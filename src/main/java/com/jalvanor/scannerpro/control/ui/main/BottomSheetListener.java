package com.jalvanor.scannerpro.control.ui.main;

import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

/**
 * The select-file sheet is open only in select mode (channel 10, result 12): when the user pulls
 * it shut, the screen goes back to normal mode (result 11), as its toolbar's back does.
 */
class BottomSheetListener extends BottomSheetBehavior.BottomSheetCallback {
    final MainActionController controller;

    BottomSheetListener(MainActionController controller) {
        this.controller = controller;
    }

    @Override
    public void onStateChanged(@NonNull View sheet, int newState) {
        if ((newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN)
                && controller.controller.getResult(10) == 12) {
            controller.controller.dispatchResult(10, 11, null);
        }
    }

    @Override
    public void onSlide(@NonNull View sheet, float slideOffset) {
    }
}
