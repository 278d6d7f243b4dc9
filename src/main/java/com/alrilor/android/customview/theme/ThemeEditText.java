/*
 * An EditText that, when built with an attribute set, passes those attributes to three helper
 * calls in a fixed order. The context-only constructor skips that step.
 */
package com.alrilor.android.customview.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ThemeEditText extends EditText { 
	
	public ThemeEditText(Context context) {
		super(context);
	}
	public void initAttrs(AttributeSet attrs){
		ThemeHelper2.overrideAttributes(this,attrs);
		ThemeHelper.overrideTextSize(this,attrs);
		ThemeHelper.overrideTextStyle(this, attrs);
	}
	
	public ThemeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(attrs);
	}
	public ThemeEditText(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(attrs);
	}
	
}
