/*
 * Swaps the page list between the grid and list layouts when the dispatcher delivers a result for
 * request code 20. Result 24 installs the PageListController's column spacing and column layout
 * manager, and result 25 installs the row ones. Any other result changes nothing.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.os.Bundle;

import com.jalvanor.scannerpro.control.ui.common.EventDispatcher;

class LayoutSwitchListener implements EventDispatcher.ResultListener {
    final PageListController controller;

    LayoutSwitchListener(PageListController pageListController) {
        this.controller = pageListController;
    }

    @Override
    public int getRequestCode() {
        return 20;
    }

    @Override
    public void onResult(int resultCode, Bundle bundle) {
        switch (resultCode) {
            case 24: // switch to grid
                // Both decorations are removed before one is added, so repeated switches never
                // leave two spacing decorations stacked on the RecyclerView.
                this.controller.recyclerView.removeItemDecoration(this.controller.columnSpacing);
                this.controller.recyclerView.removeItemDecoration(this.controller.rowSpacing);
                this.controller.recyclerView.addItemDecoration(this.controller.columnSpacing);
                this.controller.recyclerView.setLayoutManager(this.controller.columnLayoutManager);
                return;

            case 25: // switch to list
                this.controller.recyclerView.removeItemDecoration(this.controller.columnSpacing);
                this.controller.recyclerView.removeItemDecoration(this.controller.rowSpacing);
                this.controller.recyclerView.addItemDecoration(this.controller.rowSpacing);
                this.controller.recyclerView.setLayoutManager(this.controller.rowLayoutManager);
                return;

            default:
        }
    }
}
