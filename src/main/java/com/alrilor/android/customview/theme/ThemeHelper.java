package com.alrilor.android.customview.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.alrilor.android.MarioTheme;
import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;

/**
 * Lookups of the installed theme, the app's current MarioTheme, for the theme views and
 * ThemeHelper2: a colour or drawable by resource id, or by name as a theme attribute
 * (custom_attr_...) or else a colour/drawable resource. isCheck asks first whether a theme is
 * installed; a lookup that finds nothing gives null.
 */
public class ThemeHelper {
	/** Preference holding the TextSize name that the theme views apply. */
	public static final String PREF_TEXT_SIZE = "maikr_text_size";

	public static boolean isThemeInstalled() {
		return AlriLorApplication.getCurrentApplication() != null;
	}

	private static Context context() {
		return AlriLorApplication.getCurrentApplication();
	}

	private static Resources.Theme theme() {
		Resources.Theme theme = context().getResources().newTheme();
		theme.applyStyle(MarioTheme.current().getStyleRes(), true);
		return theme;
	}

	/** The theme attribute of that name resolved, or null. */
	private static TypedValue attr(String name) {
		int attr = context().getResources().getIdentifier(name, "attr", context().getPackageName());
		TypedValue value = new TypedValue();
		return attr != 0 && theme().resolveAttribute(attr, value, true) ? value : null;
	}

	public static Drawable getThemeDrawable(int id) {
		return getThemeDrawable(id, true);
	}

	public static Drawable getThemeDrawable(int id, boolean isCheck) {
		if (isCheck && !isThemeInstalled()) {
			return null;
		}
		try {
			return ResourcesCompat.getDrawable(context().getResources(), id, theme());
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	public static Drawable getThemeDrawable(String name, boolean isCheck) {
		if (isCheck && !isThemeInstalled()) {
			return null;
		}
		TypedValue value = attr(name);
		int id = value != null ? value.resourceId : context().getResources().getIdentifier(name, "drawable", context().getPackageName());
		return id == 0 ? null : getThemeDrawable(id, false);
	}

	public static Integer getThemeColor(int id, boolean isCheck) {
		if (isCheck && !isThemeInstalled()) {
			return null;
		}
		try {
			return ResourcesCompat.getColor(context().getResources(), id, theme());
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	public static Integer getThemeColor(String name, boolean isCheck) {
		if (isCheck && !isThemeInstalled()) {
			return null;
		}
		TypedValue value = attr(name);
		if (value != null && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			return value.data;
		}
		int id = value != null ? value.resourceId : context().getResources().getIdentifier(name, "color", context().getPackageName());
		return id == 0 ? null : getThemeColor(id, false);
	}

	/**
	 * With the BIG or BIGGER text size chosen, the view takes its theme_bigTextSize or
	 * theme_biggerTextSize; NORMAL keeps its own size.
	 */
	public static void overrideTextSize(TextView view, AttributeSet attrs) {
		TextSize size = TextSize.find(AlriLorApplication.PREF_UTIL.getString(PREF_TEXT_SIZE, null));
		if (size == TextSize.NORMAL) {
			return;
		}
		TypedArray ta = view.getContext().obtainStyledAttributes(attrs, new int[] {size == TextSize.BIG ? R.attr.theme_bigTextSize : R.attr.theme_biggerTextSize});
		if (ta.hasValue(0)) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(0, view.getTextSize()));
		}
		ta.recycle();
	}

	/**
	 * Applies the tag's android:textStyle again over the typeface that the theme left.
	 */
	public static void overrideTextStyle(TextView view, AttributeSet attrs) {
		view.setTypeface(view.getTypeface(), attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL));
	}
}
