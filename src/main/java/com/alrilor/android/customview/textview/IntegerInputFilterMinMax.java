package com.alrilor.android.customview.textview;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps an integer field within [min, max]: an edit whose resulting text is no integer in that
 * range is dropped. Deletions are always kept.
 */
public class IntegerInputFilterMinMax implements InputFilter {
    private final int min;
    private final int max;

    public IntegerInputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend);
        if (end == start || result.isEmpty()) {
            return null;
        }
        try {
            int value = Integer.parseInt(result);
            return value >= min && value <= max ? null : "";
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
