package com.jalvanor.scannerpro.control.ui.filter;

import com.jalvanor.scannerpro.control.ui.common.ConfirmDialog.ConfirmDialogListener;
import com.jalvanor.scannerpro.control.ui.filter.popup.FilterMenu;

/**
 * Confirm-dialog listener that applies the filter at the given position on confirm; on dismiss it
 * unchecks "apply all" on the filter menu.
 */
class PageActionAdapter implements ConfirmDialogListener {
	final FilterFragment activity;
	final int position;


	PageActionAdapter(FilterFragment activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onPositiveClick() {
		activity.applyFilter(position);
	}

	@Override
	public void onNegativeClick() {
	}

	@Override
	public void onDismiss() {
		// The instanceof check already excludes null, so the null test changes nothing.
		if (activity.menuController != null && activity.menuController instanceof FilterMenu) {
			((FilterMenu) activity.menuController).setApplyAllChecked(false);
		}
	}

}
