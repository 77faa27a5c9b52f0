/*
 * Backs the spinner of SpinnerPreference with that preference's entries array, reading the array
 * and the inflater from the preference on every call.
 */
package com.jalvanor.scannerpro.control.ui.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows the preference's entries in its spinner, one label per row.
 */
class SpinnerEntryAdapter extends BaseAdapter {
    final SpinnerPreference preference;

    SpinnerEntryAdapter(SpinnerPreference preference) {
        this.preference = preference;
    }

    @Override
    public int getCount() {
        return preference.entries.length;
    }

    @Override
    public Object getItem(int position) {
        return preference.entries[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id names the same entry only while the array keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing row is inflated; a recycled convertView is reused and just relabelled,
        // which relies on the framework dropdown row being a TextView.
        if (convertView == null) {
            convertView = preference.inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        ((TextView) convertView).setText(preference.entries[position]);
        return convertView;
    }
}
