/*
 * One MoreMenuPopup row inflated from popup_window_menu_item: icon and title come from resource
 * ids, and taps on menuContainer go to the given listener. The view is built once in the
 * constructor and handed to the popup through getView.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvanor.scannerpro.R;

public class PopupMenuItem {
    private View view;
    public PopupMenuItem(Context context, int iconId, int titleId, View.OnClickListener listener) {
        view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_window_menu_item, null);
        View container = view.findViewById(R.id.menuContainer);
        container.setOnClickListener(listener);
        ImageView icon = view.findViewById(R.id.menuIcon);
        icon.setImageResource(iconId);
        TextView title = view.findViewById(R.id.menuText);
        title.setText(titleId);
    }
    public View getView() {
        return view;
    }
}
