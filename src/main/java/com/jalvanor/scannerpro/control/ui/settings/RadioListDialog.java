/*
 * Shows a string-array resource as a single-choice radio list under an optional title. Callers set
 * the title, items, preselected index and listener through the chained setters before the dialog
 * is shown, because onCreate reads them only once. onCreate builds the buttons and then wires
 * OptionCheckListener for choices, RadioButtonStyler to align the buttons when shown and
 * DialogDismissListener for every close.
 */
package com.jalvanor.scannerpro.control.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.scanner.util.DebugLog;
import com.jalvanor.scannerpro.R;

public class RadioListDialog extends AlertDialog implements View.OnClickListener {

    /**
     * -1 means no title; onCreate shows the title only when this is above 0.
     */
    @StringRes
    int titleRes = -1;

    /**
     * Below 0, the radio group stays as the layout defines it.
     */
    @ArrayRes
    int itemsRes = -1;

    /**
     * Zero-based position to preselect; 0 or below selects the first item.
     */
    int selectedIndex = 0;
    Listener listener;

    RadioGroup radioGroup;
    RadioButton defaultButton;

    protected RadioListDialog(Context context) {
        super(context);
    }

    public RadioListDialog setSelectedIndex(int index) {
        selectedIndex = index;
        return this;
    }

    public RadioListDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    void initRadioGroup() {
        radioGroup = findViewById(R.id.radioGroup);
        defaultButton = findViewById(R.id.radioButton);
        if (itemsRes < 0) {
            return;
        }
        DebugLog.log("iniRadioGroup: " + itemsRes);
        String[] items = getContext().getResources().getStringArray(itemsRes);
        if (items != null && items.length > 0) {
            defaultButton.setText(items[0]);
            // With items {A, B, C} and selectedIndex 2, the loop checks C; an index past the end
            // leaves nothing checked.
            if (selectedIndex <= 0) {
                selectedIndex = 0;
                defaultButton.setChecked(true);
            }
            for (int i = 1; i < items.length; i++) {
                RadioButton item = new RadioButton(getContext());
                item.setText(items[i]);
                // Ids start at 2 because the layout's button stands for the first item and is
                // reported as 1.
                item.setId(i + 1);
                if (i == selectedIndex)
                    item.setChecked(true);
                radioGroup.addView(item);
            }
            // Attached only after the initial setChecked calls, so the preselection does not fire
            // onSelect.
            radioGroup.setOnCheckedChangeListener(new OptionCheckListener(this));
        }
    }

    /**
     * Set the dialog title resource id to display.
     *
     * @param titleRes The title resource to display.
     */
    public RadioListDialog setTitleRes(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    /**
     * Set the string-array resource id whose entries are shown as options.
     *
     * @param itemsRes The items resource to display.
     */
    public RadioListDialog setItemsRes(int itemsRes) {
        this.itemsRes = itemsRes;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Without a listener only the negative button acts; it closes the dialog either way.
        if (listener == null && v.getId() != R.id.negativebButton)
            return;
        switch (v.getId()) {
            case R.id.negativebButton:
                cancel();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_list_dialog_layout);

        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Must run after setContentView, since it looks up views in the inflated layout.
        initRadioGroup();

        TextView title = findViewById(R.id.title);

        if (titleRes > 0)
            title.setText(titleRes);
        else {
            title.setVisibility(View.GONE);
        }

        findViewById(R.id.negativebButton).setOnClickListener(this);

        setOnDismissListener(new DialogDismissListener(this));

        setOnShowListener(new RadioButtonStyler(this));

    }

    /**
     * onCancel fires on every dismissal, including right after onSelect.
     */
    public interface Listener {
        void onCancel();

        void onSelect(int index);
    }
}
