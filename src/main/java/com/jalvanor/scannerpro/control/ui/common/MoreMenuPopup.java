/*
 * Builds an overflow menu: addItem appends PopupMenuItem views to a vertical container and counts
 * them, and show wraps that container in a new focusable PopupWindow tied to an anchor view. The
 * popup's right edge sits near the anchor's right edge, and it opens above the anchor unless
 * setShowBelow was called. dismiss needs show to have run first, since the window is created
 * there.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jalvanor.scannerpro.R;

public class MoreMenuPopup  {
    private LinearLayout container;
    private PopupWindow popupWindow;
    private int itemCount;
    private PopupWindow.OnDismissListener dismissListener;
    private Context context;
    private boolean showBelow;
    public MoreMenuPopup(Context context) {
        this.context = context;
        this.itemCount = 0;
        showBelow = false;
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_window_container, null);
        container = view.findViewById(R.id.container);
    }

    public MoreMenuPopup setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public MoreMenuPopup addItem(PopupMenuItem item) {
        itemCount++;
        container.addView(item.getView());
        return this;
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void show(View anchor) {
        final int ANDROID_UI_ICON_SIZE = (int) context.getResources().getDimension(R.dimen.menu_icon_size);
        final int VIEW_PADDING = (int) context.getResources().getDimension(R.dimen.more_menu_item_padding);
        container.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The height is estimated from the item count because it is needed to place the popup
        // above the anchor: with a 24 px icon and 12 px padding, 3 items give (24 + 24) * 3 = 144.
        int popupHeight = (ANDROID_UI_ICON_SIZE + ( VIEW_PADDING* 2))
                * itemCount;
        int popupWidth = container.getMeasuredWidth();
        int minPopupWidth = (int) context.getResources().getDimension(R.dimen.popup_menu_min_width);
        if (popupWidth < minPopupWidth)
            popupWidth = minPopupWidth;
        int padding = (int) context.getResources().getDimension(R.dimen.more_menu_offset);
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(container);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        if (dismissListener != null)
            popupWindow.setOnDismissListener(dismissListener);
        popupWindow.setWidth(popupWidth);
        if (showBelow)
            popupWindow.showAsDropDown(anchor, -(popupWidth - anchor.getWidth() + padding), padding);
        else
            popupWindow.showAsDropDown(anchor, -(popupWidth - anchor.getWidth() + padding), -(anchor.getHeight() + popupHeight + padding));
    }

    public MoreMenuPopup setShowBelow() {
        showBelow = true;
        return this;
    }

}
