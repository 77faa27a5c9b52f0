/*
 * Handles the document-size dialog's choice: it saves the chosen value as a string under
 * pref_doc_size, refreshes the settings screen's size label and logs an analytics event named
 * after the size; cancelling does nothing.
 */
package com.jalvanor.scannerpro.control.ui.settings;

import android.content.Context;

import app.scanner.util.SharedPrefs;
import com.jalvanor.scannerpro.control.ui.common.CommonUtils;

class DocSizeCallback implements RadioListDialog.Listener {
    final SettingActivity activity;
    final Context context;

    DocSizeCallback(SettingActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onSelect(int selectedIndex) {
        // The value is stored as the dialog reports it, so 2 becomes "2".
        SharedPrefs.setString(context, "pref_doc_size",
                String.valueOf(selectedIndex));
        activity.docSizeDescription.setText(SettingActivity.getDocSizeName());
        CommonUtils.logItemEvent(activity.analytics, "ITEM_ID_SETTINGS_DOC_SIZE_" + SettingActivity.getDocSizeName(), null, "CONTENT_TYPE_ACTION", "select_content");
    }
}
