/*
 * The constructor builds the whole layout and wires every click; the setters afterwards only
 * change texts and colours. The title and button setters return the dialog so they can be chained,
 * while setItemClickListener returns nothing and so ends a chain. A listener must be set before
 * any row can be clicked, because the row relay calls it directly.
 */
package com.ikeyboard.theme.Siberian.husky.keyboard.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ikeyboard.theme.Siberian.husky.keyboard.R;

/**
 * Lists the given labels under a title; a click on one tells the ItemClickListener its position.
 * Both buttons close the dialog.
 */
public class OptionsDialog extends Dialog {
    private final TextView titleView;
    private final Button positiveButton;
    private final Button negativeButton;
    private ItemClickListener itemClickListener;

    public OptionsDialog(Context context, String[] labels) {
        super(context);
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_options);
        titleView = findViewById(R.id.options_title);
        positiveButton = findViewById(R.id.options_positive);
        negativeButton = findViewById(R.id.options_negative);
        ListView list = findViewById(R.id.options_list);
        // Each label becomes one text row, so the reported position is that label's index in the
        // array.
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row click is only relayed; the dialog stays open until one of the buttons is
                // pressed.
                itemClickListener.onItemClick(parent, view, position, id);
            }
        });
        // One listener serves both buttons, so the dialog does not report which one was pressed.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };
        positiveButton.setOnClickListener(close);
        negativeButton.setOnClickListener(close);
    }

    public OptionsDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public OptionsDialog setTitleColor(int color) {
        titleView.setTextColor(color);
        return this;
    }

    public OptionsDialog setPositiveText(String text) {
        positiveButton.setText(text);
        return this;
    }

    public OptionsDialog setNegativeText(String text) {
        negativeButton.setText(text);
        return this;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }
}
