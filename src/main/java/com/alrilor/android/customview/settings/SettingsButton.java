package com.alrilor.android.customview.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alrilor.android.MarioResourceHelper;

/**
 * A settings row: a label (android:text, with an optional icon before it) at the start, and the
 * child views that the layout puts inside the row (spinner, count, chevron, switch) after it.
 */
public class SettingsButton extends RelativeLayout {
    private final TextView textView;

    public SettingsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        textView = new TextView(context);
        textView.setText(a.getText(0));
        a.recycle();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_START);
        params.addRule(CENTER_VERTICAL);
        addView(textView, 0, params);
    }

    public TextView getTextView() {
        return textView;
    }

    /** Shows the drawable, tinted with tint, 24dp square before the label. */
    public void setTextDrawable(Context context, int drawableRes, ColorStateList tint) {
        Drawable drawable = MarioResourceHelper.getInstance(context)
                .createTintDrawable(ContextCompat.getDrawable(context, drawableRes), tint);
        int size = dp(context, 24);
        drawable.setBounds(0, 0, size, size);
        textView.setCompoundDrawablesRelative(drawable, null, null, null);
    }

    public void setTextDrawablePadding(Context context, int paddingDp) {
        textView.setCompoundDrawablePadding(dp(context, paddingDp));
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
