package com.dranenor.speedtest.utils;

import android.graphics.Typeface;
import android.widget.TextView;

public class FontFactory {

    /**
     * A null typeface leaves the text view's own.
     */
    public static void setTypefaceOnTextView(TextView textView, Typeface typeface) {
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }
}
