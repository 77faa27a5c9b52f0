package com.jalvanor.scannerpro.control.ui.filter;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.camera.ScanPage;
import com.jalvanor.scannerpro.control.ui.common.ConfirmDialog.ConfirmDialogListener;
import com.jalvanor.scannerpro.sdk.filter.FilterManager;
import app.scanner.util.DebugLog;

class DeletePageAction implements ConfirmDialogListener {
	final FilterFragment activity;

	DeletePageAction(FilterFragment activity) {
		this.activity = activity;
	}

	@Override
	public void onPositiveClick() {
		// Deleting the only page clears the filter state and closes the screen instead of leaving
		// an empty pager.
		if (activity.getPages().size() == 1) {
			FilterManager.getInstance().clearState();
			activity.activity.finish();
		} else {
			int position = activity.viewPager.getCurrentItem();
			activity.getPages().remove(position);
			activity.pagerAdapter.setPages(activity.getPages());
			// After removal the pager jumps to the first page, so the last-page tracking is reset
			// to index 0 below.
			activity.viewPager.setCurrentItem(0);
			ScanPage page = activity.getCurrentPage();
			if (page != null) {
				activity.lastInitFilterPageIndex = 0;
				activity.lastPage = page;
				DebugLog.log("set last page to: " + activity.lastPage.getContrast());
			}

			// Page text is one-based, e.g. the first of 3 pages shows 1 and 3.
			activity.pageNumText.setText(activity.getString(R.string.page_num_d,
					activity.viewPager.getCurrentItem() + 1,
					activity.pagerAdapter.getCount()));
			// Reordering needs at least two pages.
			if (activity.getPages().size() == 1 && activity.moreMenu != null) {
				activity.moreMenu.hideReorder();
			}
		}
	}

	@Override
	public void onNegativeClick() {
		
	}


	@Override
	public void onDismiss() {
	}
}
