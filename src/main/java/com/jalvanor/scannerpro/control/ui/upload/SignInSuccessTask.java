/*
 * Runs on the UI thread after a successful sign-in. It shows a toast naming the provider, then
 * switches the row's button to upload when the activity was opened with files, or to sign-out
 * otherwise.
 */
package com.jalvanor.scannerpro.control.ui.upload;

import android.widget.Toast;

import com.jalvanor.scannerpro.R;

class SignInSuccessTask implements Runnable {
    final SignInCallback callback;

    SignInSuccessTask(SignInCallback callback) {
        this.callback = callback;
    }

    public void run() {
        ProviderButtonListener listener = this.callback.listener;
        UploadToCloudActivity activity = (UploadToCloudActivity)listener.adapter.getContext();
        Toast toast = Toast.makeText(activity, activity.getString(R.string.sign_in_to_success, new Object[]{listener.provider.getDisplayName()}), Toast.LENGTH_LONG);
        toast.show();
        final int buttonMode;
        if(activity.hasFilePaths) {
            this.callback.listener.button.setText(R.string.upload);
            buttonMode = 2;
        } else {
            this.callback.listener.button.setText(R.string.sign_out);
            buttonMode = 1;
        }

        // These values match the modes ProviderAdapter assigns and ProviderButtonListener
        // dispatches on: 2 makes the next tap upload, 1 makes it sign out.
        this.callback.listener.button.setTag(R.id.button_type, Integer.valueOf(buttonMode));
    }
}
