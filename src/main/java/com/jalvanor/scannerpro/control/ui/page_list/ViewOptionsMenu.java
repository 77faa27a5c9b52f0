/*
 * Builds the page list's view options popup, shown below a given anchor view. Its items, in order,
 * are an optional native-camera entry, a view-mode toggle whose icon and label the caller sets,
 * then sort, select and reposition. Each item's listener calls the matching ViewMenuCallback
 * method when a callback is set, then dismisses the popup. Closing the popup calls onMenuDismiss.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.content.Context;
import android.view.View;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.MoreMenuPopup;
import com.jalvanor.scannerpro.control.ui.common.PopupMenuItem;

public class ViewOptionsMenu {
    public interface ViewMenuCallback {
        void onCameraClick();

        void onRepositionClick();

        void onSortClick();

        void onSelectClick();

        void onViewModeClick();

        void onMenuDismiss();
    }

    private Context context;

    private View anchor;

    /**
     * Set once by disableNativeCamera and never cleared, so the camera item stays hidden for this
     * instance.
     */
    private boolean nativeCameraDisabled;

    /**
     * The view-mode item's icon and label default to the list-view pair; changes through
     * setViewModeLabel apply from the next show call.
     */
    private int viewModeIcon;

    private int viewModeLabel;

    /**
     * May be null; every listener checks it before calling.
     */
    ViewMenuCallback callback;

    MoreMenuPopup menu;

    ViewOptionsMenu(Context context, ViewMenuCallback callback, View anchor) {
        this.context = context;
        this.callback = callback;
        this.anchor = anchor;

        this.nativeCameraDisabled = false;
        this.viewModeIcon = R.drawable.ic_view_list_24dp;
        this.viewModeLabel = R.string.view_as_list;
    }

    public void disableNativeCamera() {
        this.nativeCameraDisabled = true;
    }

    public void setViewModeLabel(int icon, int label) {
        this.viewModeIcon = icon;
        this.viewModeLabel = label;
    }

    public void show() {
        MoreMenuPopup menu = new MoreMenuPopup(context);

        menu.setOnDismissListener(new ViewMenuDismissListener(this));

        menu.setShowBelow();

        // Each show builds a new popup and replaces menu, the popup that the item listeners
        // dismiss.
        this.menu = menu;

        // Without the camera item, the view-mode toggle becomes the first entry.
        if (!nativeCameraDisabled) {
            this.menu.addItem(new PopupMenuItem(context, R.drawable.ic_camera,
                    R.string.use_native_camera, new CameraClickListener(this)));
        }

        this.menu.addItem(new PopupMenuItem(context, viewModeIcon,
                viewModeLabel, new ViewModeClickListener(this)));

        this.menu.addItem(new PopupMenuItem(context, R.drawable.ic_sort_24dp,
                R.string.sort_by, new SortClickListener(this)));

        this.menu.addItem(new PopupMenuItem(context, R.drawable.ic_select,
                R.string.select, new SelectClickListener(this)));

        this.menu.addItem(new PopupMenuItem(context, R.drawable.ic_change_position,
                R.string.reposition, new RepositionClickListener(this)));

        this.menu.show(anchor);
    }
}
