package com.jalvanor.scannerpro.control.ui.page_list;

import android.content.Context;
import android.view.View;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.MoreMenuPopup;
import com.jalvanor.scannerpro.control.ui.common.PopupMenuItem;

/**
 * Builds and shows a five-item popup menu anchored to a view; item clicks are forwarded to the
 * PopupActions listener through one click listener class per item.
 */
public class DocumentMenu {
    private Context context;
    /**
     * These are package-private so the item click listeners can reach listener and menu. listener
     * may be null; each item then only closes the menu.
     */
    PopupActions listener;
    MoreMenuPopup menu;
    private View anchorView;

    /**
     * The anchor is fixed here, so every showMenu call places the popup at the same view.
     */
    DocumentMenu(Context context, PopupActions listener, View anchorView) {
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
        // The dismiss listener is set before the items are added and before show, so every
        // dismissal of this popup reaches it.
        menu.setOnDismissListener(new PopupDismissListener(this));
        menu.addItem(new PopupMenuItem(context, R.drawable.rename, R.string.rename,
                new RenameClickListener(this)));
        menu.addItem(new PopupMenuItem(context, R.drawable.delete, R.string.delete,
                new DeleteAllClickListener(this)));
        menu.addItem(new PopupMenuItem(context, R.drawable.preview, R.string.pdf_preview,
                new PdfPreviewClickListener(this)));
        menu.addItem(new PopupMenuItem(context, R.drawable.upload4848, R.string.upload,
                new UploadAllClickListener(this)));
        menu.addItem(new PopupMenuItem(context, R.drawable.print, R.string.print,
                new PrintAllClickListener(this)));

        // Items are listed in the order they are added: rename, delete, PDF preview, upload,
        // print.
        menu.show(anchorView);
    }

    /**
     * Callbacks for the menu items; onPopupDismiss is called when the menu is dismissed.
     */
    public interface PopupActions {
        void onRename();

        void onDeleteAll();

        void onUploadAll();

        void onPreview();

        void onPrintAll();

        void onPopupDismiss();
    }
}
