/*
 * ImageView that applies ThemeHelper2's attribute overrides when built with an AttributeSet; the
 * one-argument constructor applies none.
 */
package com.alrilor.android.customview.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ThemeImageView extends ImageView {

	public ThemeImageView(Context context) {
		super(context);
	}

	/**
	 * Clears any color filter on the drawable from the layout and sets it again before the theme
	 * attributes run. A theme_drawable value therefore replaces that image afterwards.
	 */
	public void initAttrs(AttributeSet attrs) {
		Drawable d = getDrawable();
		if (d != null) {
			d.setColorFilter(null);
			setImageDrawable(d);
		}
		ThemeHelper2.overrideAttributes(this, attrs);
	}

	public ThemeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(attrs);
	}

	public ThemeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(attrs);
	}

}
