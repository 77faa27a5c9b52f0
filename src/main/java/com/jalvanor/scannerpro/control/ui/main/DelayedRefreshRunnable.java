package com.jalvanor.scannerpro.control.ui.main;

/**
 * Runs delay refresh empty area after deleting all documents
 */
class DelayedRefreshRunnable implements Runnable {

    final DeleteItemsRunnable owner;

    /**
     * Constructor
     *
     * @param owner owner instance of DeleteItemsRunnable
     */
    DelayedRefreshRunnable(DeleteItemsRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Request 50 with result 51 makes GuideStepListener show the empty-folder area and restore
        // normal toolbar mode.
        owner.owner.adapter.actionBus.dispatchResult(
                50,
                51,
                null);//show empty content area
    }
}
