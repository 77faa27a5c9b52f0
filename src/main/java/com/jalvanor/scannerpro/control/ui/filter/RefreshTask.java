/*
 * The UI-thread half of PostRefreshTask, calling rotatePage on that task's fragment.
 */
package com.jalvanor.scannerpro.control.ui.filter;

class RefreshTask implements Runnable {

	final PostRefreshTask task;

	RefreshTask(PostRefreshTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.owner.rotatePage();
	}
}
