/*
 * Feeds a spinner one TextView per caption, with the icon at the same index drawn before it.
 * convertView is reused when it is a TextView, and every call restyles the row fully: 24 dp icon,
 * padding derived from that size, theme text colour, and theme background colour with its alpha
 * replaced. icons needs an entry for each caption, since captions alone sets the count.
 */
package com.alrilor.android.customview.spinner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenreren.android.R;
import com.alrilor.android.MarioResourceHelper;

/**
 * Spinner rows of a popup: an icon and its caption, on the theme's background with the given
 * alpha (0-255).
 */
public class PopupTextImageSpinnerAdapter extends BaseAdapter {
    private final Context context;
    private final Drawable[] icons;
    private final String[] captions;
    private final int backgroundAlpha;

    public PopupTextImageSpinnerAdapter(Context context, Drawable[] icons, String[] captions, int backgroundAlpha) {
        this.context = context;
        this.icons = icons;
        this.captions = captions;
        this.backgroundAlpha = backgroundAlpha;
    }

    @Override
    public int getCount() {
        return captions.length;
    }

    @Override
    public Object getItem(int position) {
        return captions[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        MarioResourceHelper helper = MarioResourceHelper.getInstance(context);
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        // mutate() keeps the bounds change to this drawable from spreading to other drawables
        // loaded from the same resource.
        Drawable icon = icons[position].mutate();
        icon.setBounds(0, 0, size, size);
        // setCompoundDrawables uses the bounds just set rather than the drawable's intrinsic size.
        view.setCompoundDrawables(icon, null, null, null);
        view.setCompoundDrawablePadding(size / 2);
        // At density 2 the size is 48 px, which gives 24 px side padding and icon gap and 16 px
        // top and bottom padding.
        view.setPadding(size / 2, size / 3, size / 2, size / 3);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setText(captions[position]);
        helper.setTextColorByAttr(view, R.attr.custom_attr_app_text_color);
        int background = helper.getColorByAttr(R.attr.custom_attr_app_bg_color);
        // Only the RGB of the theme colour is kept; for example, an alpha of 128 draws the
        // background at about half opacity.
        view.setBackgroundColor(Color.argb(backgroundAlpha, Color.red(background), Color.green(background), Color.blue(background)));
        return view;
    }
}
