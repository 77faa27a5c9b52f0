/*
 * Handles the rate prompt's result. Intention 3 opens the market page, and any other intention
 * records when the prompt was shown. Both paths set KEY_PREFERENCE_RATE_CLICKED to true.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.content.Context;

import com.jalvanor.scannerpro.control.ui.common.OnConfirmListener;

import app.scanner.util.SharedPrefs;

class RateDialogCallback implements OnConfirmListener {
    final MainActivity activity;
    final Context context;

    RateDialogCallback(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onConfirm(int intentionCode, int actionCode, int idx, String newName) {
        if (intentionCode == 3) {
            activity.openMarketPage();
            SharedPrefs.setBoolean(context, "KEY_PREFERENCE_RATE_CLICKED", true);
        } else {
            SharedPrefs.setBoolean(context, "KEY_PREFERENCE_RATE_CLICKED", true);
            // Only the non-3 branch saves the shown time, and it passes the stored context rather
            // than the activity.
            activity.saveRateShownTime(context);
        }
    }
}
