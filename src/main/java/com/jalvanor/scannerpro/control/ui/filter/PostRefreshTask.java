/*
 * Posts a RefreshTask to the activity's UI thread, so rotatePage runs there.
 */
package com.jalvanor.scannerpro.control.ui.filter;

class PostRefreshTask implements Runnable {
	final FilterFragment owner;

	PostRefreshTask(FilterFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.runOnUiThread(new RefreshTask(this));
	}
}
