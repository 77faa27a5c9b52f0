package com.jalvanor.scannerpro.control.ui.page_list;

import android.content.Context;
import android.view.View;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.MoreMenuPopup;
import com.jalvanor.scannerpro.control.ui.common.PopupMenuItem;

/**
 * Builds and shows a five-item popup menu anchored to a view; item clicks are forwarded to the
 * PopupActions listener through the numbered click listener classes.
 */
public class PageListMenu2 {
    private Context context;
    PopupActions listener;
    MoreMenuPopup menu;
    private View anchorView;

    PageListMenu2(Context context, PopupActions listener, View anchorView) {
        this.context = context;
        this.listener = listener;
        this.anchorView = anchorView;
    }

    /**
     * A new MoreMenuPopup is created on every call, so the menu field always holds the popup most
     * recently shown.
     */
    public void showMenu() {
        menu = new MoreMenuPopup(context);
        menu.setOnDismissListener(new PopupDismissListener(this));
        menu.addItem(new PopupMenuItem(context, R.drawable.rename, R.string.rename,
                new FirstActionClickListener(this)));
        menu.addItem(new PopupMenuItem(context, R.drawable.delete, R.string.delete,
                new SecondActionClickListener(this)));
        menu.addItem(new PopupMenuItem(context, R.drawable.preview, R.string.pdf_preview,
                new ThirdActionClickListener(this)));
        menu.addItem(new PopupMenuItem(context, R.drawable.upload4848, R.string.upload,
                new FourthActionClickListener(this)));
        menu.addItem(new PopupMenuItem(context, R.drawable.print, R.string.print,
                new FifthActionClickListener(this)));

        // Items are listed in the order they are added: rename, delete, PDF preview, upload,
        // print.
        menu.show(anchorView);
    }

    /**
     * Callbacks for the menu items; onMoreOptions is called when the menu is dismissed.
     */
    public interface PopupActions {
        void onRename();

        void onDelete2();

        void onUpload2();

        void onPreview();

        void onPrint2();

        void onMoreOptions();
    }
}
