/*
 * Preference that shows a spinner of string entries and tracks the chosen position in
 * selectedIndex. The entries and their stored values come from two array resources read through
 * the SpinnerPreference styleable. Each bind creates a new SpinnerEntryAdapter over this
 * preference, restores selectedIndex, and hands row clicks and item selections to separate
 * listener classes. The initial value, persisted or default, is matched against entryValues to
 * choose the starting position.
 */
package com.jalvanor.scannerpro.control.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;

import com.jalvanor.scannerpro.R;

public class SpinnerPreference extends Preference {
    /**
     * Empty until an attribute supplies a resource, so a preference with no attributes shows no
     * entries and matches no value.
     */
    protected String[] entries = {};
    protected String[] entryValues = {};

    public SpinnerPreference(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setWidgetLayoutResource(R.layout.preference_spinner);
        readAttributes(context, attrs);
        // The inflater is kept on the preference, where the adapter built over it can reach it.
        inflater = LayoutInflater.from(getContext());
    }

    public SpinnerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWidgetLayoutResource(R.layout.preference_spinner);
        readAttributes(context, attrs);
        inflater = LayoutInflater.from(getContext());
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SpinnerPreference);
        // Styleable index 0 is read as the entries array and index 1 as the values array; a
        // resource id of 0 means the attribute was not set.
        int entriesId = ta.getResourceId(0, 0);
        if (entriesId != 0) {
            entries = context.getResources().getStringArray(entriesId);
        }
        int entryValuesId = ta.getResourceId(1, 0);
        if (entryValuesId != 0) {
            entryValues = context.getResources().getStringArray(entryValuesId);
        }
        // Recycled once both ids are read, since the arrays are copied out through getResources().
        ta.recycle();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        Spinner spinner = (Spinner) holder.findViewById(R.id.pre_spinner);
        View view = holder.itemView;
        view.setOnClickListener(new SpinnerClickListener(this, spinner));

        SpinnerEntryAdapter adapter = new SpinnerEntryAdapter(this);
        spinner.setAdapter(adapter);
        // Reapplied on every bind, together with a fresh adapter, so a rebound view shows the
        // current position.
        spinner.setSelection(selectedIndex);

        spinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default is read as a string, the same form that is compared against entryValues.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        super.onSetInitialValue(restorePersistedValue, defaultValue);

        String value;
        if (restorePersistedValue) {
            value = getPersistedString(null);
        } else {
            value = (String) defaultValue;
        }

        // Takes the first matching value. If nothing matches, including a null persisted value
        // when entryValues has no null, selectedIndex stays at its previous value, 0 at first.
        for (int i = 0; i < entryValues.length; i++) {
            if (TextUtils.equals(entryValues[i], value)) {
                selectedIndex = i;
                break;
            }
        }
    }

    @Override
    public boolean persistString(String value) {
        return super.persistString(value);
    }

    /**
     * Position the spinner shows; set from the initial value and reapplied on each bind.
     */
    int selectedIndex = 0;
    LayoutInflater inflater;
}
