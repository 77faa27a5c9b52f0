/*
 * Handles choices in the SaveAsDialog folder spinner. The last entry opens a directory picker, and
 * any other entry is remembered as the selected folder. The picker's answer comes back through
 * FilePickerResultListener, which is registered with the dispatcher just before the activity
 * starts.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nononsenseapps.filepicker.FilePickerActivity;

class LocationSpinnerListener implements AdapterView.OnItemSelectedListener {

    final SaveAsDialog host;

    LocationSpinnerListener(SaveAsDialog saveAsDialog) {
        host = saveAsDialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The last entry is never stored in selectedFolderIndex, so the result listener can fall
        // back to the earlier choice when the picker returns no path.
        if (position == host.folderItems.size() - 1) {
            // startActivityForResult is reached through a cast, so the dialog's context must be an
            // Activity.
            if (host.context != null) {
                host.dispatcher.addListener(host.filePickerListener);
                Intent intent = new Intent(host.context, FilePickerActivity.class);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                intent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", true);
                intent.putExtra("nononsense.intent.MODE", FilePickerActivity.MODE_DIR);
                // The picker starts at the path held in the first spinner entry, which is where a
                // previously picked folder is stored.
                intent.putExtra("nononsense.intent.START_PATH",
                        host.folderItems.get(0).title);
                ((Activity) host.context).startActivityForResult(intent, 111);
            }
        } else {
            host.selectedFolderIndex = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
