/*
 * Saves the filter chosen in the settings dialog as its position string, refreshes the filter
 * row's description in SettingActivity, and logs the choice. Cancelling changes nothing.
 */
package com.jalvanor.scannerpro.control.ui.settings;

import android.content.Context;

import app.scanner.util.SharedPrefs;
import com.jalvanor.scannerpro.control.ui.common.CommonUtils;

class FilterPickListener implements RadioListDialog.Listener {
    final SettingActivity activity;
    final Context context;

    FilterPickListener(SettingActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onSelect(int position) {
        SharedPrefs.setString(context, "pref_filter", String.valueOf(position));
        activity.filterDescription.setText(SettingActivity.getFilterName());
        // The event id ends with the display name that was read back just after the save, so it
        // reflects the stored value.
        CommonUtils.logItemEvent(activity.analytics, "ITEM_ID_SETTINGS_FILTER_TYPE_" + SettingActivity.getFilterName(), null, "CONTENT_TYPE_ACTION", "select_content");
    }
}
