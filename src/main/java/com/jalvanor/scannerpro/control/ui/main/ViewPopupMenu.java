/*
 * Builds the view-options popup that opens below its anchor. It holds optional camera and
 * view-toggle items, then sort and select items, in that order. The hide and toggle setters only
 * change fields that show() reads, so they take effect on the next show(). Each item's listener
 * calls its callback method and then dismisses the popup, and the dismissal reports onDismissed.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.content.Context;
import android.view.View;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.MoreMenuPopup;
import com.jalvanor.scannerpro.control.ui.common.PopupMenuItem;

/**
 * Generator for View actions popup menu
 */
public class ViewPopupMenu {
    /**
     * Replaced on each show(). Null before the first call.
     */
    MoreMenuPopup popup;
    ViewPopupCallback callback;
    private Context context;
    private View anchor;
    /**
     * Both flags start false and are only ever set to true, so an item that has been hidden stays
     * out of every later show().
     */
    private boolean viewToggleHidden;
    private boolean cameraHidden;
    /**
     * The icon and title resource ids used for the view-toggle item. They default to the list-view
     * pair.
     */
    private int viewIcon;
    private int viewTitle;

    public interface ViewPopupCallback {
        void onCameraSelected();

        void onViewToggled();

        void onSortSelected();

        void onSelectSelected();

        void onDismissed();
    }

    /**
     * Constructor
     *
     * @param context instance of Context
     */
    ViewPopupMenu(Context context, ViewPopupCallback callback, final View anchor) {
        this.context = context;
        this.callback = callback;
        this.anchor = anchor;
        this.cameraHidden = false;
        this.viewToggleHidden = false;
        this.viewIcon = R.drawable.ic_view_list_24dp;
        this.viewTitle = R.string.view_as_list;
    }

    /**
     * Hide Camera option
     */
    public void hideCameraOption() {
        // Affects only popups built after this call.
        this.cameraHidden = true;
    }

    /**
     * Set view toggle icon and title
     */
    public void setViewToggle(int iconResId, int textResId) {
        // Used at the next show(). An open popup keeps its old icon and title.
        this.viewIcon = iconResId;
        this.viewTitle = textResId;
    }

    /**
     * Hide View toggle option
     */
    public void hideViewToggle() {
        this.viewToggleHidden = true;
    }

    /**
     * Does nothing before the first show(). Closing the popup also fires the dismiss callback.
     */
    public void collapse() {
        if (popup != null) popup.dismiss();
    }

    /**
     * Show popup window when an action icon is clicked
     */
    public void show() {
        this.popup = new MoreMenuPopup(context);
        this.popup.setOnDismissListener(new ViewPopupDismissListener(this));
        // Opens below the anchor. ActionPopupMenu never calls this method.
        this.popup.setShowBelow();

        // Items appear in the order they are added: camera, view toggle, sort, then select. Sort
        // and select are always present.
        if (!cameraHidden) {
            this.popup.addItem(new PopupMenuItem(context, R.drawable.ic_camera,
                    R.string.use_native_camera,
                    new CameraClickListener(this)));
        }

        if (!viewToggleHidden) {
            this.popup.addItem(new PopupMenuItem(context, this.viewIcon, this.viewTitle,
                    new ViewToggleClickListener(this)));
        }

        this.popup.addItem(new PopupMenuItem(context, R.drawable.ic_sort_24dp, R.string.sort_by,
                new SortClickListener(this)));

        this.popup.addItem(new PopupMenuItem(context, R.drawable.ic_select, R.string.select,
                new SelectClickListener(this)));

        this.popup.show(anchor);
    }
}
