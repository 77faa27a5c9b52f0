/*
 * Background task for the flip and rotate buttons. First it shows a dialog keyed by its hash code
 * and records the view size. In the background it logs a select_content event and has the shared
 * processor mirror or turn the image with the current provider. On the UI thread it shows the
 * result and stores it as the current bitmap.
 */
package com.jalvanor.scannerpro.control.ui.effect;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

class FlipRotateTask extends AsyncTask<Void, Void, Bitmap> {
    final EffectActivity activity;
    final int mode;
    int viewWidth;
    int viewHeight;

    FlipRotateTask(EffectActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // mode is a clicked view id. Each known id logs its own item id before the transform, and
        // any other id returns null.
        switch (mode) {
            case R.id.lnFlipHor: {
                Bundle item = new Bundle();
                item.putString("item_id", "ITEM_ID_FLIP_MIRROR");
                item.putString("content_type", "CONTENT_TYPE_ACTION");
                activity.analytics.logEvent("select_content", item);
                return EasyScannerApplication.getEffectProcessor().flipHorizontal(activity.currentProvider());
            }
            case R.id.lnFlipVer: {
                Bundle item = new Bundle();
                item.putString("item_id", "ITEM_ID_FLIP_VERTICAL");
                item.putString("content_type", "CONTENT_TYPE_ACTION");
                activity.analytics.logEvent("select_content", item);
                return EasyScannerApplication.getEffectProcessor().flipVertical(activity.currentProvider());
            }
            // Each tap turns by a fixed 90 degrees.
            case R.id.lnRotate:
                Bundle item = new Bundle();
                item.putString("item_id", "ITEM_ID_ROTATE");
                item.putString("content_type", "CONTENT_TYPE_ACTION");
                activity.analytics.logEvent("select_content", item);
                return EasyScannerApplication.getEffectProcessor().rotate(90, activity.currentProvider());
            default:
                return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // A null result (no provider) only closes the dialog.
        if (result == null) {
            activity.progressDialog.dismissAll();
            return;
        }
        // Success dismisses only this task's dialog through its hash code, while the null path
        // dismisses all dialogs.
        activity.currentBitmap = result;
        activity.imageView.setImage(ImageSource.bitmap(result));
        activity.progressDialog.dismissDialog(hashCode());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.progressDialog.showDialog(hashCode());
        // The sizes are read here because onPreExecute runs on the UI thread, before the
        // background work.
        viewWidth = activity.imageView.getWidth();
        viewHeight = activity.imageView.getHeight();
    }
}
