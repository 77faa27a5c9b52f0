/*
 * Preference whose value is an output folder path, with its summary showing the current path. The
 * default is always ScanStorage.EXPORT_DIR, whatever the XML default says. A click on the bound
 * row is handed to FolderClickListener along with the row view. The initial value is either the
 * persisted string or that default, and the default is written to storage the first time.
 */
package com.jalvanor.scannerpro.control.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;

import com.jalvanor.scannerpro.model.ScanStorage;

public class FolderChooserPreference extends Preference {
    String defaultFolder;
    Fragment mFragment;

    public FolderChooserPreference(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initDefaultValue();
    }

    public FolderChooserPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaultValue();
    }

    private void initDefaultValue() {
        defaultFolder = ScanStorage.EXPORT_DIR;
        setDefaultValue(defaultFolder);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        view.setOnClickListener (new FolderClickListener(this,view));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Ignores the XML attribute, so the default always comes from the storage constant.
        return defaultFolder;
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        super.onSetInitialValue(restorePersistedValue, defaultValue);

        String folder;
        if (restorePersistedValue) {
            // The default folder is the fallback when nothing has been persisted yet.
            folder = getPersistedString(defaultFolder);
        } else {
            folder = (String) defaultValue;
        }

        // Only a fresh default is written; a restored value is already in storage.
        if (!restorePersistedValue) {
            persistString(folder);
        }

        setSummary(folder);
    }
}
