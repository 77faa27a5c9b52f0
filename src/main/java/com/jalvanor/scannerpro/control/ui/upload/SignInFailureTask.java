/*
 * Shows a long toast naming the provider when sign-in fails. The row's button keeps its sign-in
 * label and mode 0, so another tap retries.
 */
package com.jalvanor.scannerpro.control.ui.upload;

import android.widget.Toast;

import com.jalvanor.scannerpro.R;

class SignInFailureTask implements Runnable {
    final SignInCallback callback;

    SignInFailureTask(SignInCallback callback) {
        this.callback = callback;
    }

    public void run() {
        ProviderButtonListener listener = this.callback.listener;
        UploadToCloudActivity activity = (UploadToCloudActivity)listener.adapter.getContext();
        Toast toast = Toast.makeText(activity, activity.getString(R.string.sign_in_to_failed, new Object[]{listener.provider.getDisplayName()}), Toast.LENGTH_LONG);
        toast.show();
    }
}
