package com.alrilor.android.customview.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alrilor.android.MarioResourceHelper;
import com.alrilor.android.ThemeChangeObserver;
import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;

/**
 * A settings row: a label (android:text, with an optional icon before it) at the start, and the
 * child views that the layout puts inside the row (spinner, count, chevron, switch) after it.
 * A row whose icon the layout gives (android:drawableStart) colours itself with the theme, as
 * its screen colours the rows whose icon it sets.
 */
public class SettingsButton extends RelativeLayout implements ThemeChangeObserver {
    private final TextView textView;
    private final int icon;

    public SettingsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.drawableStart});
        textView = new TextView(context);
        textView.setText(a.getText(0));
        icon = a.getResourceId(1, 0);
        a.recycle();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_START);
        params.addRule(CENTER_VERTICAL);
        addView(textView, 0, params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (icon != 0) {
            AlriLorApplication.getInstance().registerObserver(this);
            notifyByThemeChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        AlriLorApplication.getInstance().unregisterObserver(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void loadingCurrentTheme() {
    }

    /** The label and icon in the theme's text colour, the chevron in its hint colour. */
    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        ColorStateList colors = helper.getColorStateListByAttr(R.attr.custom_attr_app_text_color);
        setTextDrawable(getContext(), icon, colors);
        setTextDrawablePadding(getContext(), 12);
        textView.setTextColor(colors);
        ColorStateList hint = helper.getColorStateListByAttr(R.attr.custom_attr_app_text_hint_color);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ImageView) {
                ((ImageView) getChildAt(i)).setImageTintList(hint);
            }
        }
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
