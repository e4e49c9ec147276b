package com.ikeyboard.theme.Siberian.husky.keyboard.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of the app's layouts.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
