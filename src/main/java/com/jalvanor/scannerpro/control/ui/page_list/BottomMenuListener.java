/*
 * Wires the save, share, upload, print and more buttons under a root view to this single click
 * handler, which forwards each tap to a BottomMenuActions callback. The more button's view is kept
 * so it can be handed on as the anchor for a follow-up menu.
 */
package com.jalvanor.scannerpro.control.ui.page_list;

import android.content.Context;
import android.view.View;

import com.jalvanor.scannerpro.R;

public class BottomMenuListener implements View.OnClickListener {
    View moreButton;
    BottomMenuActions listener;

    public BottomMenuListener(Context context, View rootView, BottomMenuActions listener) {
        this.listener = listener;
        rootView.findViewById(R.id.save).setOnClickListener(this);
        rootView.findViewById(R.id.share).setOnClickListener(this);
        rootView.findViewById(R.id.upload).setOnClickListener(this);
        rootView.findViewById(R.id.print).setOnClickListener(this);
        moreButton = rootView.findViewById(R.id.more);
        moreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // With no callback set, every tap is silently ignored.
        if (listener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.save:
                listener.onSave();
                break;
            case R.id.share:
                listener.onShare();
                break;
            case R.id.upload:
                listener.onUpload();
                break;
            case R.id.print:
                listener.onPrint();
                break;
            case R.id.more:
                // Passes the stored more-button view so the receiver can anchor a popup to it.
                listener.onMenuMultiSelectMore(moreButton);
                break;
        }
    }


    public interface BottomMenuActions {
        void onSave();

        void onShare();

        void onUpload();

        void onPrint();

        void onMenuMultiSelectMore(View menuButton);
    }
}
