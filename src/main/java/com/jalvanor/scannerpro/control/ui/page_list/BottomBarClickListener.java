/*
 * Routes taps on the page list's bottom bar to a BottomBarCallback. The constructor finds five
 * buttons inside the given view and registers this one listener on each of them. onClick then
 * picks the callback method from the tapped view's id.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.content.Context;
import android.view.View;

import com.jalvanor.scannerpro.R;

public class BottomBarClickListener implements View.OnClickListener {

    /**
     * May be null, and onClick then drops every click.
     */
    BottomBarCallback callback;
    View moreButton;

    public BottomBarClickListener(Context context, View view, BottomBarCallback callback) {
        this.callback = callback;
        view.findViewById(R.id.add_more).setOnClickListener(this);
        view.findViewById(R.id.import_more).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);
        // Kept so that the more action can pass this button to the callback as the anchor for its
        // menu.
        moreButton = view.findViewById(R.id.more);
        moreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (callback == null) {
            return;
        }
        // Each button id maps to one callback method, and a view with any other id does nothing.
        switch (view.getId()) {
            case R.id.add_more:
                callback.onScanMoreClick();
                break;
            case R.id.import_more:
                callback.onImportImageClick();
                break;
            case R.id.more:
                callback.onMenuMore(moreButton);
                break;
            case R.id.save:
                callback.onSaveAllPdfClick();
                break;
            case R.id.share:
                callback.onShareAll();
        }
    }

    public interface BottomBarCallback {
        void onShareAll();
        void onSaveAllPdfClick();
        void onMenuMore(View anchor);
        void onScanMoreClick();
        void onImportImageClick();
    }
}
