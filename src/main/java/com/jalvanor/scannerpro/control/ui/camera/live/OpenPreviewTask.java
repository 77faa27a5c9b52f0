package com.jalvanor.scannerpro.control.ui.camera.live;

import android.content.Intent;
import android.os.Bundle;

import com.jalvanor.scannerpro.control.ui.camera.PagePreviewActivity;

class OpenPreviewTask implements Runnable {
    final SaveDialogTask task;

    OpenPreviewTask(SaveDialogTask task) {
        this.task = task;
    }

    /**
     * Runs on the UI thread once the saves queued ahead have finished.
     */
    @Override
    public void run() {
        // dismiss loading
        task.progressDialog.dismissAllowingStateLoss();

        // open page preview
        Intent intent = new Intent(task.fragment.liveCameraActivity, PagePreviewActivity.class);
        Bundle from = task.fragment.getArguments();
        if (from != null) {
            // Carries the fragment's own arguments over to the preview screen along with the page
            // URIs.
            intent.putExtras(from);
        }
        try {
            intent.putParcelableArrayListExtra("EXTRA_PAGE_URI_LIST", task.fragment.pageUris);
            intent.putExtra("KEY_FROM_CAMERA", true);
            task.fragment.startActivity(intent);
            // The camera activity finishes whether or not the preview screen could be opened.
            task.fragment.liveCameraActivity.finish();
        } catch (Exception e) {
            e.printStackTrace();
            if (task.fragment.liveCameraActivity != null) {
                task.fragment.liveCameraActivity.finish();
            }
        }
    }

}
