/*
 * Builds and shows the overflow popup for a page, with rename, delete, PDF preview and upload
 * items. Each item gets its own small listener that keeps this menu as its owner. Those listeners
 * read the package-private callback and popupMenu fields, so show() must have run before any item
 * click reaches them. The callback may be null and is checked at each use.
 */
package com.jalvanor.scannerpro.control.ui.page_preview;

import android.content.Context;
import android.view.View;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.common.MoreMenuPopup;
import com.jalvanor.scannerpro.control.ui.common.PopupMenuItem;

public class PagePopupMenu {
    private Context context;
    Callback callback;
    private View anchorView;
    MoreMenuPopup popupMenu;

    PagePopupMenu(Context context, Callback callback, View anchorView) {
        this.context = context;
        this.callback = callback;
        this.anchorView = anchorView;
    }

    public void show() {
        MoreMenuPopup popupMenu = new MoreMenuPopup(context);
        popupMenu.setOnDismissListener(new PopupDismissListener(this));
        popupMenu.addItem(new PopupMenuItem(context, R.drawable.rename, R.string.rename, new RenameClickListener(this)));
        popupMenu.addItem(new PopupMenuItem(context, R.drawable.delete, R.string.delete, new DeleteClickListener(this)));
        popupMenu.addItem(new PopupMenuItem(context, R.drawable.preview, R.string.pdf_preview, new PdfPreviewClickListener(this)));
        popupMenu.addItem(new PopupMenuItem(context, R.drawable.upload4848, R.string.upload, new UploadClickListener(this)));
        // Stored before showing, so an item listener can dismiss this same popup instance.
        this.popupMenu = popupMenu;
        popupMenu.show(anchorView);
    }

    public interface Callback {
        void onRename();
        void onDelete();
        void onPdfPreview();
        void onUpload();
        void onDismiss();
    }
}
