/*
 * Turns two parallel arrays into spinner rows, where position i shows texts[i] beside
 * drawables[i]. getCount, getItem and getItemId all key off texts, so drawables needs at least as
 * many entries. getView restyles each row from scratch and takes its colours from the current
 * theme on every call.
 */
package com.alrilor.android.customview.spinner;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenreren.android.R;
import com.alrilor.android.MarioResourceHelper;

/**
 * Spinner rows of an icon and a text, on the theme's background at the given alpha (0-255).
 */
public class TextImageSpinnerAdapter extends BaseAdapter {
    private final Activity activity;
    private final Drawable[] drawables;
    private final String[] texts;
    private final int backgroundAlpha;

    public TextImageSpinnerAdapter(Activity activity, Drawable[] drawables, String[] texts, int backgroundAlpha) {
        this.activity = activity;
        this.drawables = drawables;
        this.texts = texts;
        this.backgroundAlpha = backgroundAlpha;
    }

    @Override
    public int getCount() {
        return texts.length;
    }

    @Override
    public Object getItem(int position) {
        return texts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a TextView can be reused. Every property is set again below, so a recycled row
        // keeps nothing from its last position.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        MarioResourceHelper helper = MarioResourceHelper.getInstance(activity);
        // This is 8dp in pixels, for example 8 × 2.0 density = 16 px. The same value also spaces
        // the icon from the text.
        int padding = Math.round(8 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setCompoundDrawablePadding(padding);
        view.setText(texts[position]);
        helper.setTextColorByAttr(view, R.attr.custom_attr_app_text_color);
        Drawable icon = drawables[position].mutate();
        // The icon is three paddings square, which is 48 px at that density. Its bounds must be
        // set because the relative setter draws with the drawable's own bounds.
        int size = padding * 3;
        icon.setBounds(0, 0, size, size);
        view.setCompoundDrawablesRelative(icon, null, null, null);
        view.setBackgroundColor(helper.getColorByAttr(R.attr.custom_attr_app_bg_color));
        // The alpha goes on the background drawable after its colour is set, so only the
        // background fades while the text and icon stay opaque.
        view.getBackground().setAlpha(backgroundAlpha);
        return view;
    }
}
