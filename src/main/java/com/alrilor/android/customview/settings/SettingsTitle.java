/*
 * Builds its own two children in code: a TextView filled from the layout's android:text, and a
 * full-width view one pixel tall below it. Both are exposed so callers can style them, since no
 * colours are set here.
 */
package com.alrilor.android.customview.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A section title of a settings list: its text (android:text) over a one-pixel divider.
 */
public class SettingsTitle extends LinearLayout {
    private final TextView textView;
    private final View divider;

    public SettingsTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Index 0 of the returned array is the single requested attribute, and recycle releases
        // the array once it has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        textView = new TextView(context);
        textView.setText(a.getText(0));
        a.recycle();
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        divider = new View(context);
        // The divider gets no colour here; callers set one through getDivider.
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public TextView getTextView() {
        return textView;
    }

    public View getDivider() {
        return divider;
    }
}
