/*
 * Inflates a two-item menu into a focusable PopupWindow shown below an anchor view. A tap on
 * either item closes the popup, then calls the listener's onReorder or onDelete.
 */
package com.jalvanor.scannerpro.control.ui.filter.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalvanor.scannerpro.R;

/**
 * The filter screen's "more" popup: move the page one place on, or delete it.
 */
public class FilterActionPopup implements View.OnClickListener {
    private final PopupWindow popupWindow;
    private final View reorderItem;
    ActionListener listener;

    public interface ActionListener {
        void onReorder();

        void onDelete();

        void onDismiss();
    }

    public FilterActionPopup(Context context, ActionListener listener) {
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.filter_action_popup, null, false);
        reorderItem = view.findViewById(R.id.reorderItem);
        reorderItem.setOnClickListener(this);
        view.findViewById(R.id.deleteItem).setOnClickListener(this);
        // Focusable, so the back key and outside touches close the popup.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so outside touches are delivered to the popup and close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every dismissal, whether by an item tap or an outside touch, reaches
        // PopupDismissListener.
        popupWindow.setOnDismissListener(new PopupDismissListener(this));
    }

    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void hideReorder() {
        // A hidden item gets no clicks, so onReorder cannot be reached from this popup.
        reorderItem.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the popup is gone before the listener opens a dialog.
        popupWindow.dismiss();
        if (v.getId() == R.id.reorderItem) {
            listener.onReorder();
        } else {
            listener.onDelete();
        }
    }
}
