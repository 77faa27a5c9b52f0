package com.jalvanor.scannerpro.control.ui.settings;

import android.content.Intent;
import android.view.View;

import com.nononsenseapps.filepicker.FilePickerActivity;

/**
 * Opens the folder picker at the preference's current folder; the pick comes back to the hosting
 * fragment under request code 111, as on the settings screen.
 */
class FolderClickListener implements View.OnClickListener {
    final FolderChooserPreference preference;
    final View view;

    FolderClickListener(FolderChooserPreference preference, View view) {
        this.preference = preference;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(view.getContext(), FilePickerActivity.class);
        // These keys are the file picker library's own extras: one folder only, folder creation
        // allowed, directory mode.
        i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
        i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", true);
        i.putExtra("nononsense.intent.MODE", FilePickerActivity.MODE_DIR);
        // Starts at the saved folder, or at defaultFolder while the preference has no value.
        i.putExtra("nononsense.intent.START_PATH", preference.getSharedPreferences().getString(preference.getKey(), preference.defaultFolder));
        // Started from the fragment, so the result reaches the fragment's onActivityResult.
        preference.mFragment.startActivityForResult(i, 111);
    }
}
