/*
 * Binds the preview bar's OCR, print, save, share and more buttons to one click handler, which
 * dispatches each click by view id to the matching Callback method. With a null callback, every
 * click is ignored.
 */
package com.jalvanor.scannerpro.control.ui.page_preview;

import android.content.Context;
import android.view.View;

import com.jalvanor.scannerpro.R;

public class PreviewBarListener implements View.OnClickListener {
    Callback listener;

    public PreviewBarListener(Context context, View parentView, Callback listener) {
        this.listener = listener;

        parentView.findViewById(R.id.ocr).setOnClickListener(this);
        parentView.findViewById(R.id.print).setOnClickListener(this);
        parentView.findViewById(R.id.save).setOnClickListener(this);
        parentView.findViewById(R.id.share).setOnClickListener(this);
        // Kept as a field so that onMenuMore can be handed the button that was pressed.
        moreButton = parentView.findViewById(R.id.more);
        moreButton.setOnClickListener(this);
    }

    View moreButton;

    @Override
    public void onClick(View v) {
        if(listener == null)
            return;
        // Any id other than the five bound buttons falls through with no action.
        switch (v.getId()) {
            case R.id.ocr:
                listener.onOcr();
                break;
            case R.id.print:
                listener.onPrint();
                break;
            case R.id.save:
                listener.onSave();
                break;
            case R.id.share:
                listener.onShare();
                break;
            case R.id.more:
                listener.onMenuMore(moreButton);
                break;
        }
    }

    public interface Callback {
        void onOcr();
        void onPrint();
        void onSave();
        void onShare();

        void onMenuMore(View moreButton);
    }
}
