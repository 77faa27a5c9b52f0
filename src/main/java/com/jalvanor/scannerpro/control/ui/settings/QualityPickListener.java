/*
 * Saves the quality chosen in the settings dialog as its position string, refreshes the quality
 * row's description in SettingActivity, and logs the choice. Cancelling changes nothing.
 */
package com.jalvanor.scannerpro.control.ui.settings;

import android.content.Context;

import app.scanner.util.SharedPrefs;
import com.jalvanor.scannerpro.control.ui.common.CommonUtils;

class QualityPickListener implements RadioListDialog.Listener {
    final SettingActivity activity;
    final Context context;

    QualityPickListener(SettingActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onSelect(int position) {
        SharedPrefs.setString(context, "pref_quality", String.valueOf(position));
        activity.qualityDescription.setText(SettingActivity.getQualityName());
        // The event id ends with the display name that was read back just after the save, so it
        // reflects the stored value.
        CommonUtils.logItemEvent(activity.analytics, "ITEM_ID_SETTINGS_QUALITY_" + SettingActivity.getQualityName(), null, "CONTENT_TYPE_ACTION", "select_content");
    }
}
