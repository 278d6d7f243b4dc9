/*
 * TextView that, when built with an AttributeSet, applies ThemeHelper2's color and drawable
 * overrides.
 */
package com.alrilor.android.customview.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ThemeTextView extends TextView {

	public ThemeTextView(Context context) {
		super(context);
	}

	/**
	 * Order matters for overlapping properties: colors first, then ThemeHelper's text size, then
	 * text style.
	 */
	public void initAttrs(AttributeSet attrs) {
		ThemeHelper2.overrideAttributes(this, attrs);
		ThemeHelper.overrideTextSize(this, attrs);
		ThemeHelper.overrideTextStyle(this, attrs);
	}

	public ThemeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(attrs);
	}

	public ThemeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(attrs);
	}

}
