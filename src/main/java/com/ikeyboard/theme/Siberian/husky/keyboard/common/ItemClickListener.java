package com.ikeyboard.theme.Siberian.husky.keyboard.common;

import android.view.View;
import android.widget.AdapterView;

/**
 * Told which entry of an OptionsDialog was clicked.
 */
public interface ItemClickListener {
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
