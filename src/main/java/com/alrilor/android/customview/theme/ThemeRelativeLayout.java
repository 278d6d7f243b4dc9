/*
 * RelativeLayout that applies ThemeHelper2's attribute overrides and reads one flag, theme_auto.
 * That flag changes how setBackgroundResource resolves a resource id. Only initAttrs sets the
 * flag, and both AttributeSet constructors call initAttrs.
 */
package com.alrilor.android.customview.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zenreren.android.R;

public class ThemeRelativeLayout extends RelativeLayout {

	public ThemeRelativeLayout(Context context) {
		super(context);
	}

	/**
	 * have customized theme attrs. more customzied attrs can add in here.
	 */
	public static final int[] themes =
		new int[] { R.attr.theme_auto, R.attr.theme_drawable, R.attr.theme_color, R.attr.theme_shadowColor, R.attr.theme_hintColor, R.attr.theme_backgroundColor,
			   R.attr.theme_backgroundDrawable, R.attr.theme_alternativeBackgroundDrawable, R.attr.theme_divider, R.attr.theme_listSelector, R.attr.theme_bigTextSize,
			   R.attr.theme_biggerTextSize, R.attr.theme_default_BackgroundDrawable, R.attr.theme_drawable_colortint };

	/**
	 * False when theme_auto is absent or the one-argument constructor was used.
	 */
	private boolean autoTheme = false; // genernal theme setting.

	public void initAttrs(AttributeSet attrs) {
		ThemeHelper2.overrideAttributes(this, attrs);
		// getIndex returns a position in the themes array, so case 0 is theme_auto, its first
		// entry. Every other entry falls to the default branch.
		TypedArray ta = getContext().obtainStyledAttributes(attrs, themes);
		int cnt = ta.getIndexCount();
		for (int i = 0; i < cnt; i++) {
			int index = ta.getIndex(i);
			switch (index) {
				case 0:
					// auto theme
					autoTheme = ta.getBoolean(index, false);
					break;
				default:
					break;
			}
		}
		// The TypedArray must be recycled once read.
		ta.recycle();
	}

	@Override
	public void setBackgroundResource(int resid) {
		// With autoTheme on, the id is resolved through ThemeHelper's single-argument lookup and
		// set as a drawable, instead of loading the resource directly.
		if (autoTheme) {
			super.setBackgroundDrawable(ThemeHelper.getThemeDrawable(resid));
		}
		else {
			super.setBackgroundResource(resid);
		}
	}

	public ThemeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(attrs);
	}

	public ThemeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(attrs);
	}

}
