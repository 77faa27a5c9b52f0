/*
 * Runs on the UI thread once the queued saves are done. It closes the progress dialog and starts
 * the page preview with the fragment's arguments, the saved page URIs and a from-camera flag, then
 * finishes the camera activity. If anything fails, it still finishes the activity.
 */
package com.jalvanor.scannerpro.control.ui.camera.live;

import android.content.Intent;
import android.os.Bundle;

import com.jalvanor.scannerpro.control.ui.camera.PagePreviewActivity;

class OpenPreviewRunnable implements Runnable {

    final DismissAndOpenRunnable dismissRunnable;

    OpenPreviewRunnable(DismissAndOpenRunnable dismissRunnable) {
        this.dismissRunnable = dismissRunnable;
    }

    @Override
    public void run() {
        // Allowing state loss lets the dismiss go through even after the host has saved its
        // instance state.
        dismissRunnable.dialog.dismissAllowingStateLoss();
        Intent intent = new Intent(dismissRunnable.fragment.activity, PagePreviewActivity.class);
        Bundle bundle = dismissRunnable.fragment.getArguments();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        try {
            intent.putParcelableArrayListExtra("EXTRA_PAGE_URI_LIST",
                    dismissRunnable.fragment.pageUris);
            intent.putExtra("KEY_FROM_CAMERA", true);
            dismissRunnable.fragment.startActivity(intent);
            dismissRunnable.fragment.activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
            if(dismissRunnable.fragment.activity != null) {
                dismissRunnable.fragment.activity.finish();
            }
        }
    }
}
