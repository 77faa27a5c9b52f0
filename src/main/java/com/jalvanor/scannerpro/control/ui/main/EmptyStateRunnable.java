package com.jalvanor.scannerpro.control.ui.main;

/**
 * Runs delay refresh empty area after deleting all documents
 */
class EmptyStateRunnable implements Runnable {
    final ItemNotifyListener owner;

    /**
     * Constructor
     *
     * @param owner owner instance of ItemNotifyListener
     */
    EmptyStateRunnable(ItemNotifyListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Request 50 with result 51 makes GuideStepListener show the empty-folder area and restore
        // normal toolbar mode.
        owner.adapter.actionBus.dispatchResult(50,
                51,
                null);//show empty content area
    }
}
