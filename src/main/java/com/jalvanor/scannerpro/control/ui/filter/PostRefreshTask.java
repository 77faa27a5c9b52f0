package com.jalvanor.scannerpro.control.ui.filter;

class PostRefreshTask implements Runnable {
	final FilterFragment activity;

	PostRefreshTask(FilterFragment activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Rotation touches views, so it is handed to the UI thread from whatever thread runs this.
		activity.activity.runOnUiThread(new RefreshTask(this));
	}
}
