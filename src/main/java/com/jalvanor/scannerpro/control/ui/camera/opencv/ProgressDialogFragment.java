package com.jalvanor.scannerpro.control.ui.camera.opencv;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * A spinning progress dialog with a message, shown while work runs; the work dismisses it.
 */
public class ProgressDialogFragment extends DialogFragment {

    /**
     * The message is kept in the arguments, so a recreated fragment shows it again.
     */
    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Readies the dialog to wait for the work: back and outside taps no longer cancel it.
     */
    public void markReady() {
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // Expects to be made through newInstance, which sets the "message" argument.
        dialog.setMessage(getArguments().getString("message"));
        // No progress value is shown, only the spinner.
        dialog.setIndeterminate(true);
        return dialog;
    }
}
