package com.jalvanor.scannerpro.control.ui.filter;

import com.jalvanor.scannerpro.control.ui.filter.popup.FilterMenu;

/**
 * Runnable that shows the filter level as the menu's value text; it assumes menuController is a
 * FilterMenu and throws otherwise.
 */
class ShowFilterValueTask implements Runnable {
	final FilterFragment owner;
	
	final int level;

	/**
	 * The level is fixed when the task is built, so a later change in the fragment does not alter
	 * what this run shows.
	 */
	ShowFilterValueTask(FilterFragment owner, int level) {
		this.owner = owner;
		this.level = level;
	}

	@Override
	public void run() {
		((FilterMenu) owner.menuController).setValueText(level);
	}
}
