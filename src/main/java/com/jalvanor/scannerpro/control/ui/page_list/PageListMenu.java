/*
 * Builds a popup menu with copy, move and delete items, anchored to a given view. The copy and
 * move listeners call the matching MenuCallback method when a callback is set, then dismiss the
 * popup. The popup's dismiss listener calls onDismiss.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.content.Context;
import android.view.View;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.MoreMenuPopup;
import com.jalvanor.scannerpro.control.ui.common.PopupMenuItem;

public class PageListMenu {

    public interface MenuCallback {
        void onCopy();

        void onMove();

        void onDelete();

        void onDismiss();
    }

    private Context context;
    private View anchor;
    private boolean showing;

    /**
     * Read by the item listeners and the dismiss listener, which check it for null before each
     * call.
     */
    MenuCallback callback;

    /**
     * The popup from the latest show call, which the item listeners dismiss; each show builds a
     * new one, and it is null until show runs.
     */
    MoreMenuPopup menu;

    PageListMenu(Context context, MenuCallback callback, View anchor) {
        this.context = context;
        this.callback = callback;
        this.anchor = anchor;
        this.showing = false;
    }

    public void show() {
        MoreMenuPopup menu = new MoreMenuPopup(context);

        menu.setOnDismissListener(new MenuDismissListener(this));

        menu.addItem(new PopupMenuItem(context, R.drawable.ic_copy,
                R.string.copy, new CopyClickListener(this)));
        menu.addItem(new PopupMenuItem(context, R.drawable.ic_move,
                R.string.move, new MoveClickListener(this)));

        menu.addItem(new PopupMenuItem(context, R.drawable.delete,
                R.string.delete, new DeleteClickListener(this)));

        this.menu = menu;
        this.menu.show(anchor);
    }
}
