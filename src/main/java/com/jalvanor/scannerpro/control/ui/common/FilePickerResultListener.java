/*
 * Receives the folder picker's result through the dispatcher and writes the chosen path into the
 * first entry of the SaveAsDialog folder spinner. LocationSpinnerListener registers it just before
 * starting the picker, and it unregisters itself once response code 71 arrives.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.os.Bundle;

class FilePickerResultListener implements EventDispatcher.ResultListener {

    final SaveAsDialog host;

    FilePickerResultListener(SaveAsDialog saveAsDialog) {
        host = saveAsDialog;
    }

    @Override
    public int getRequestCode() {
        return 70;
    }

    @Override
    public void onResult(int responseCode, Bundle result) {
        // Any other response code is ignored, and the listener stays registered.
        if (responseCode == 71) {
            host.dispatcher.removeListener(host.filePickerListener);
            String path = result.getString("ACTION_ON_ACTIVITY_RESULT_FILE_PICKER_FILE_PATH_KEY");
            if (path != null && path.length() > 0) {
                host.folderItems.get(0).title = path;
                host.folderAdapter.notifyDataSetChanged();
                host.folderSpinner.setSelection(0);
            } else {
                // A missing or empty path restores the folder that was selected before the picker
                // opened.
                host.folderSpinner.setSelection(host.selectedFolderIndex);
            }
        }
    }
}
