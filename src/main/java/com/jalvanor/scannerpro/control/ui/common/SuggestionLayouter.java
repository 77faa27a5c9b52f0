/*
 * Arranges the rename suggestion chips in rows inside the RelativeLayout container, wrapping them
 * by measured width. RenameDialog.showSuggestions posts it, so the container already has its width
 * when this runs. Each chip gets id position+1 and sits to the right of the previous chip. When
 * the running row width exceeds the container width, a thin full-width spacer is added below the
 * previous row, and the chip starts a new row beneath it.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.annotation.SuppressLint;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

class SuggestionLayouter implements Runnable {

    final RenameDialog dialog;
    final ArrayList<String> suggestions;

    SuggestionLayouter(RenameDialog renameDialog, ArrayList<String> arrayList) {
        dialog = renameDialog;
        suggestions = arrayList;
    }

    @Override
    @SuppressLint("ResourceType")
    public void run() {
        RelativeLayout.LayoutParams lp;
        TextView child;
        // Spacer ids start at size+100, above every chip id from 1 to size, so BELOW and END_OF
        // rules never resolve to the wrong view.
        int index = suggestions.size() + 100;
        View lastLineView = null;
        View lineView = null;
        int lastLineWidth = 0;
        // 12dp, used both as the gap after each chip and as the spacer height.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                12,
                dialog.getContext().getResources().getDisplayMetrics());

        for (int position = 0; position < suggestions.size(); position++) {
            String suggestion = suggestions.get(position);
            int id = position + 1;
            child = dialog.createSuggestionView(suggestion, id);
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setMarginEnd(margin);
            child.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Each chip counts with its end margin. With a 600 px container, a 36 px margin and
            // 200 px chips, the totals are 236, 472 and then 708, so the third chip opens a new
            // row.
            lastLineWidth += child.getMeasuredWidth() + margin;
            // Start a new line with a spacer view when the suggestion no longer fits
            if (lastLineWidth > dialog.suggestContainer.getWidth()) {
                lineView = new View(dialog.getContext());
                lineView.setId(index);
                RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lineParams.height = margin;
                lineParams.width = dialog.suggestContainer.getWidth();
                // The new row restarts at this chip's width. A chip wider than the container, even
                // at position 0, still gets a row of its own.
                lastLineWidth = child.getMeasuredWidth() + margin;
                ++index;
                // The first spacer has no BELOW rule. Later spacers go below the last chip placed,
                // which belongs to the previous row.
                if (lastLineView != null) {
                    lineParams.addRule(RelativeLayout.BELOW, lastLineView.getId());
                }
                dialog.suggestContainer.addView(lineView, lineParams);
                lp.addRule(RelativeLayout.BELOW, lineView.getId());
            } else if (position > 0) {
                if (lineView != null) {
                    lp.addRule(RelativeLayout.BELOW, lineView.getId());
                }
                // The previous suggestion has the id equal to this position
                lp.addRule(RelativeLayout.END_OF, position);
            }
            dialog.suggestContainer.addView(child, lp);
            // Remembered so that the next spacer is placed below this row.
            lastLineView = child;
        }
    }
}
