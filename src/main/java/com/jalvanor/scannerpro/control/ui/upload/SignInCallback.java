/*
 * Receives the provider's sign-in outcome and posts a SignInFailureTask or SignInSuccessTask to
 * the UI thread, because both touch views and the provider may call back from another thread. The
 * error message is not passed on.
 */
package com.jalvanor.scannerpro.control.ui.upload;

import com.jalvanor.scannerpro.control.cloudproviders.CloudProvider;

class SignInCallback implements CloudProvider.AuthCallback {
    final ProviderButtonListener listener;

    SignInCallback(ProviderButtonListener listener) {
        this.listener = listener;
    }

    public void onError(String message) {
        UploadToCloudActivity activity = (UploadToCloudActivity) this.listener.adapter.getContext();
        activity.runOnUiThread(new SignInFailureTask(this));
    }

    public void onSuccess() {
        UploadToCloudActivity activity = (UploadToCloudActivity) this.listener.adapter.getContext();
        activity.runOnUiThread(new SignInSuccessTask(this));
    }
}
