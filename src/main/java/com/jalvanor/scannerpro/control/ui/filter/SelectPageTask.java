package com.jalvanor.scannerpro.control.ui.filter;

import com.jalvanor.scannerpro.control.ui.filter.popup.FilterMenu;

/**
 * Runnable that shows the value text for position; it assumes menuController is a FilterMenu and
 * throws otherwise.
 */
class SelectPageTask implements Runnable {
	final FilterFragment activity;
	
	final int position;

	SelectPageTask(FilterFragment activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void run() {
		((FilterMenu) activity.menuController).setValueText(position);
	}
}
