/*
 * Listens on request code 50, which the empty-state runnables dispatch with result 51 once the
 * last document is gone. It shows the empty-folder area, collapses the more menu if one exists,
 * and sends request 10 with result 11 so the request-10 listeners switch back to normal toolbar
 * mode.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.os.Bundle;
import android.view.View;

import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;

/**
 * Listener for guide event dispatches
 */
class GuideStepListener implements EventDispatcher.ResultListener {
    final MainActivity activity;

    /**
     * Constructor
     *
     * @param activity instance of MainActivity
     */
    GuideStepListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getRequestCode() {
        return 50;
    }

    @Override
    public void onResult(int resultCode, Bundle params) {
        switch (resultCode) {
            // Any other result code does nothing.
            case 51:
                activity.emptyFolderContainer.setVisibility(View.VISIBLE);
                if (activity.moreMenu != null) {
                    activity.moreMenu.collapse();//collapse more menu
                }
                // back to normal toolbar mode
                activity.actionBus.dispatchResult(10, 11, null);
                break;
        }
    }
}
