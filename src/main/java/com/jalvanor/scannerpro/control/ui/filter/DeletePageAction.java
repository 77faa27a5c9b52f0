/*
 * Handles confirmation of deleting the page shown in the filter pager, updating the owning
 * fragment's page list, adapter, pager selection, last-page fields and page counter.
 */
package com.jalvanor.scannerpro.control.ui.filter;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.camera.ScanPage;
import com.jalvanor.scannerpro.control.ui.common.ConfirmDialog.ConfirmDialogListener;
import com.jalvanor.scannerpro.sdk.filter.FilterManager;
import app.scanner.util.DebugLog;

class DeletePageAction implements ConfirmDialogListener {
	final FilterFragment owner;

	DeletePageAction(FilterFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onPositiveClick() {
		// Deleting the only page clears the filter manager state and closes the screen instead of
		// leaving an empty pager.
		if (owner.getPages().size() == 1) {
			FilterManager.getInstance().clearState();
			owner.activity.finish();
		} else {
			int position = owner.viewPager.getCurrentItem();
			owner.getPages().remove(position);
			owner.pagerAdapter.setPages(owner.getPages());
			// The selection resets to the first page, so lastPage and lastInitFilterPageIndex are
			// pointed at that page to match.
			owner.viewPager.setCurrentItem(0);
			ScanPage page = owner.getCurrentPage();
			if (page != null) {
				owner.lastInitFilterPageIndex = 0;
				owner.lastPage = page;
				DebugLog.log("set last page to: " + owner.lastPage.getContrast());
			}

			owner.pageNumText.setText(owner.getString(R.string.page_num_d,
					owner.viewPager.getCurrentItem() + 1,
					owner.pagerAdapter.getCount()));
			// With one page left there is nothing to reorder.
			if (owner.getPages().size() == 1 && owner.moreMenu != null) {
				owner.moreMenu.hideReorder();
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
