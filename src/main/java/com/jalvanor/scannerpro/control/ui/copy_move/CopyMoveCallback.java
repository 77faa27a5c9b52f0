/*
 * Carries a tapped target document from an adapter item back to the activity.
 */
package com.jalvanor.scannerpro.control.ui.copy_move;

public interface CopyMoveCallback {
    /**
     * viewId is the clicked view's id, and itemIndex is the holder's adapter position at the time
     * of the click.
     */
    void onTargetSelected(int viewId, int itemIndex);
}
