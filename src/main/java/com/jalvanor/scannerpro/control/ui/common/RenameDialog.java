/*
 * Dialog for typing a name, which is checked by FileNameInputFilter and passed to an
 * OnConfirmListener. The views exist only after onCreate runs, and showWithText triggers that
 * through show(). The dialog offers date-based suggestion chips that SuggestionLayouter arranges
 * in rows and SuggestionClickListener appends to the input. Dismissal hides the keyboard through
 * KeyboardHideListener.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvanor.scannerpro.R;

import java.util.ArrayList;
import java.util.Date;

public class RenameDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Kept for input method lookups here and in KeyboardHideListener.
     */
    Context context;
    OnConfirmListener listener;
    EditText nameInput;
    /**
     * Null until onCreate runs; showSuggestions returns early while it is unset.
     */
    RelativeLayout suggestContainer;

    public RenameDialog(Context context, OnConfirmListener onConfirmListener) {
        super(context);
        this.context = context;
        this.listener = onConfirmListener;
    }

    /**
     * The id becomes the target of SuggestionLayouter's END_OF rule for the next chip. The
     * borderless ripple foreground is set only on API 23 and later, because View.setForeground
     * exists only from that level.
     */
    final TextView createSuggestionView(String text, int id) {
        TextView child = new TextView(this.getContext());
        child.setId(id);
        child.setText(text);
        child.setBackgroundResource(R.drawable.suggest_text_background);
        if (Build.VERSION.SDK_INT >= 23) {
            TypedValue typedValue = new TypedValue();
            this.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true);
            child.setForeground(this.getContext().getDrawable(typedValue.resourceId));
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                getContext().getResources().getDisplayMetrics());
        child.setPadding(padding, padding, padding, padding);
        child.setSingleLine(true);
        child.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        child.setOnClickListener(new SuggestionClickListener(this, text));
        return child;
    }

    /**
     * Builds eight renderings of the current date. Month and weekday names come from the device
     * locale.
     */
    private ArrayList<String> buildDateSuggestions() {
        Date date = new Date();
        ArrayList<String> suggestions = new ArrayList<>();
        suggestions.add(DateFormat.format("yyyyMMdd", date).toString());
        suggestions.add(DateFormat.format("yyyy-MM-dd", date).toString());
        suggestions.add(DateFormat.format("MMM d, yyyy", date).toString());
        suggestions.add(DateFormat.format("yyyy", date).toString());
        suggestions.add(DateFormat.format("dd", date).toString());
        suggestions.add(DateFormat.format("MM", date).toString());
        suggestions.add(DateFormat.format("MMM", date).toString());
        suggestions.add(DateFormat.format("EEEE", date).toString());
        return suggestions;
    }

    public void showSuggestions() {
        if (suggestContainer == null) {
            return;
        }
        ArrayList<String> suggestions = buildDateSuggestions();
        if (suggestions != null && !suggestions.isEmpty()) {
            suggestContainer.setVisibility(View.VISIBLE);
            // Layout is posted so it runs after the container has been measured, since rows wrap
            // by the container's width.
            suggestContainer.post(new SuggestionLayouter(this, suggestions));
        }
    }

    /**
     * show() comes first so onCreate has created nameInput before the text is set. The cursor is
     * placed after the text. The window flags are cleared so the EditText inside the AlertDialog
     * can receive the keyboard, which is then forced open.
     */
    public void showWithText(String text) {
        show();
        nameInput.setText(text);
        nameInput.setSelection(nameInput.getText().length());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }


    /**
     * Confirm passes the text with fixed arguments 1, 0 and 0, then falls through into the
     * negative case, so both buttons end in cancel().
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positiveButton:
                String text = nameInput.getEditableText().toString();
                listener.onConfirm(1, 0, 0, text);
            case R.id.negativebButton:
                cancel();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rename_layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        TextView positive = (TextView) findViewById(R.id.positiveButton);
        TextView negative = (TextView) findViewById(R.id.negativebButton);
        positive.setOnClickListener(this);
        negative.setOnClickListener(this);

        suggestContainer = (RelativeLayout) findViewById(R.id.suggestContainer);
        // Runs after suggestContainer is assigned; otherwise it would return without showing
        // anything.
        showSuggestions();

        nameInput = (EditText) findViewById(R.id.input);
        InputFilter[] filters = new InputFilter[1];
        // setFilters replaces any filters declared in the layout with this single one.
        filters[0] = new FileNameInputFilter(this);
        nameInput.setFilters(filters);

        setOnDismissListener(new KeyboardHideListener(this));
        setOnShowListener(new EmptyShowListener(this));
    }
}
