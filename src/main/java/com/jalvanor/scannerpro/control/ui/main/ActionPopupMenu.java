/*
 * Builds and shows a popup holding an upload item and a print item, anchored to a given view. Each
 * item and the dismissal get a small listener class that reads this object's package-visible
 * callback and popup fields. A click runs the matching callback method and then dismisses the
 * popup, which in turn reports onDismissed.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.content.Context;
import android.view.View;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.MoreMenuPopup;
import com.jalvanor.scannerpro.control.ui.common.PopupMenuItem;

/**
 * Popup menu with upload and print actions
 */
public class ActionPopupMenu {

    /**
     * Null until show() runs; the click listeners call dismiss() on it.
     */
    MoreMenuPopup popup;
    /**
     * May be null; clicks then only close the popup.
     */
    ActionPopupCallback callback;

    private Context context;
    private View anchor;

    public interface ActionPopupCallback {
        void onDismissed();

        void onPrint();

        void onUpload();
    }

    /**
     * Constructor
     *
     * @param context instance of Context
     */
    ActionPopupMenu(Context context, ActionPopupCallback callback, final View anchor) {
        this.context = context;
        this.callback = callback;
        this.anchor = anchor;
    }

    /**
     * Show popup window when an action icon is clicked
     */
    public void show() {
        // A fresh popup is built on each show(), so this field points at the most recent one.
        this.popup = new MoreMenuPopup(context);
        this.popup.setOnDismissListener(new ActionPopupDismissListener(this));

        this.popup.addItem(new PopupMenuItem(context, R.drawable.upload4848, R.string.upload,
                new UploadClickListener(this)));

        this.popup.addItem(new PopupMenuItem(context, R.drawable.print, R.string.print,
                new PrintClickListener(this)));

        this.popup.show(anchor);
    }
}
