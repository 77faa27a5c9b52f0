/*
 * Reports a selection as the chosen view and its position.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.view.View;

public interface OnItemSelectedListener {
    void onItemSelected(View v, int position);
}
