package com.jalvanor.scannerpro.control.ui.filter;

import com.jalvanor.scannerpro.control.ui.common.ConfirmDialog.ConfirmDialogListener;
import com.jalvanor.scannerpro.control.ui.filter.popup.FilterMenu;

/**
 * Confirm-dialog listener that applies the filter at the given level to every page on confirm; on
 * dismiss it unchecks "apply all" on the filter menu.
 */
class ApplyAllConfirmListener implements ConfirmDialogListener {
	final FilterFragment owner;
	/**
	 * The strength chosen when the dialog opened; it is the one applied on confirm.
	 */
	final int level;


	ApplyAllConfirmListener(FilterFragment owner, int level) {
		this.owner = owner;
		this.level = level;
	}

	@Override
	public void onPositiveClick() {
		// Every page gets the current page's filter at this strength.
		owner.applyFilter(level);
	}

	@Override
	public void onNegativeClick() {
	}

	@Override
	public void onDismiss() {
		// The instanceof check already excludes null, so the null test changes nothing.
		if (owner.menuController != null && owner.menuController instanceof FilterMenu) {
			((FilterMenu) owner.menuController).setApplyAllChecked(false);
		}
	}

}
