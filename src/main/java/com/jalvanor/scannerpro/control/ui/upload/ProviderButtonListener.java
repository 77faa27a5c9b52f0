/*
 * Handles a tap on a provider row's button by dispatching on the integer mode stored under the
 * button's button_type tag: 0 starts sign-in, 1 signs out, 2 uploads. Sign-in finishes later
 * through SignInCallback, which changes the button's label and mode; sign-out resets both here at
 * once. The adapter's context is cast to UploadToCloudActivity to reach the file paths and names,
 * so the adapter must be built with that activity.
 */
package com.jalvanor.scannerpro.control.ui.upload;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.cloudproviders.CloudProvider;

class ProviderButtonListener implements View.OnClickListener {
    final UploadToCloudActivity.ProviderAdapter adapter;
    final Button button;
    final CloudProvider provider;

    ProviderButtonListener(UploadToCloudActivity.ProviderAdapter adapter, Button button, CloudProvider provider) {
        this.adapter = adapter;
        this.button = button;
        this.provider = provider;
    }

    public void onClick(View view) {
        // Mode 0 leaves the label and tag unchanged here; they switch only when the provider
        // reports success through the callback.
        if(((Integer)this.button.getTag(R.id.button_type)).intValue() == 0) {
            this.provider.signIn((Activity)this.adapter.getContext(), new SignInCallback(this));
        } else if(((Integer)this.button.getTag(R.id.button_type)).intValue() == 1) {
            this.provider.signOut((Activity)this.adapter.getContext());
            Toast toast = Toast.makeText(this.adapter.getContext(), this.adapter.getContext().getString(R.string.sign_out_of_success, this.provider.getDisplayName())
                    , Toast.LENGTH_LONG);
            toast.show();
            this.button.setText(R.string.sign_in);
            // Back to mode 0, so the next tap on this button starts sign-in again.
            this.button.setTag(R.id.button_type, Integer.valueOf(0));
        } else if(((Integer)this.button.getTag(R.id.button_type)).intValue() == 2) {
            this.provider.upload((Activity)this.adapter.getContext(), ((UploadToCloudActivity)this.adapter.getContext()).filePaths);
            Toast toast = Toast.makeText(this.adapter.getContext(), this.adapter.getContext().getString(R.string.uploading, ((UploadToCloudActivity)this.adapter.getContext()).fileNames, this.provider.getDisplayName()), Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
