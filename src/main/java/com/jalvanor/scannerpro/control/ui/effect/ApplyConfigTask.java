/*
 * Background task that gives the activity's color provider the shared processor's bitmap and the
 * current mask value. Back on the UI thread it applies the current mode, or it only dismisses the
 * dialogs when the provider is not a ScanFilter.
 */
package com.jalvanor.scannerpro.control.ui.effect;

import android.os.AsyncTask;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

import app.filter.ScanFilter;

class ApplyConfigTask extends AsyncTask<Void, Void, Boolean> {
    final EffectActivity activity;

    ApplyConfigTask(EffectActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            activity.colorProvider.setSource(EasyScannerApplication.getEffectProcessor().getBitmap());
            ((ScanFilter) activity.colorProvider).setEffectValue(activity.maskValue);
            return true;
        } catch (ClassCastException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            activity.applyEffect(activity.currentMode);
        } else {
            activity.progressDialog.dismissAll();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is keyed by this task's hash code; the failure path dismisses all dialogs
        // instead.
        activity.progressDialog.showDialog(hashCode());
    }
}
