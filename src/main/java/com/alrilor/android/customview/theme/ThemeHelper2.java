/*
 * Applies theme values named by custom layout attributes to a view while it is being built.
 * overrideAttributes walks the element's attributes and looks each name up in a static table of
 * private setters. A match is invoked reflectively with the attribute's string value. The two
 * background attributes are handled directly, because their results are combined after the loop.
 * Every setter resolves its value through getThemeColor or getThemeDrawable, which accept either
 * '@' followed by a decimal id or a plain name and hand it to ThemeHelper.
 */
package com.alrilor.android.customview.theme;

import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrilor.android.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ThemeHelper2 {
	private static Logger logger = Logger.getLogger(ThemeHelper2.class);

	/**
	 * Maps an attribute name to the private static setter for it. It is filled once in the static
	 * block below and read only by overrideAttributes. Every setter takes (String value, View
	 * view), so one invoke(null, value, view) call fits all of them.
	 */
	private static final HashMap<String, Method> themeSettingMethodMap = new HashMap<String, Method>();
	static {
		try {
			// getDeclaredMethod also finds private methods. If any lookup throws
			// NoSuchMethodException, filling stops there and the entries after it are never added.
			themeSettingMethodMap.put("theme_drawable", ThemeHelper2.class.getDeclaredMethod("setThemeDrawable", String.class, View.class));
			themeSettingMethodMap.put("theme_color", ThemeHelper2.class.getDeclaredMethod("setThemeColor", String.class, View.class));
			themeSettingMethodMap.put("theme_shadowColor", ThemeHelper2.class.getDeclaredMethod("setThemeShadowColor", String.class, View.class));
			themeSettingMethodMap.put("theme_hintColor", ThemeHelper2.class.getDeclaredMethod("setThemeHintColor", String.class, View.class));
			themeSettingMethodMap.put("theme_backgroundColor", ThemeHelper2.class.getDeclaredMethod("setThemeBackgroundColor", String.class, View.class));
			themeSettingMethodMap.put("theme_divider", ThemeHelper2.class.getDeclaredMethod("setThemeDivider", String.class, View.class));
			themeSettingMethodMap.put("theme_listSelector", ThemeHelper2.class.getDeclaredMethod("setThemeListSelector", String.class, View.class));
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes isCheck true. The Integer from the two-argument overload is unboxed to int here, so a
	 * null result would throw NullPointerException.
	 */
	public static final int getThemeColor(String themeStr) {
		return getThemeColor(themeStr, true);
	}

	public static final Drawable getThemeDrawable(String drawableStr, boolean isCheck) {
		// An empty string throws StringIndexOutOfBoundsException at charAt(0). A leading '@' marks
		// a numeric id, so '@123' resolves through the int overload with id 123. A value such as
		// '@abc' fails parsing and returns null.
		if (drawableStr.charAt(0) == '@') { // drawable id;
			try {
				String idStr = drawableStr.substring(1);
				int id = Integer.parseInt(idStr);
				return ThemeHelper.getThemeDrawable(id, isCheck);
			}
			catch (NumberFormatException e) {
				return null;
			}
		}
		else { // drawable name;
			// Any value without the '@' prefix is passed on whole as a drawable name.
			return ThemeHelper.getThemeDrawable(drawableStr, isCheck);
		}
	}

	/**
	 * Does nothing unless ThemeHelper reports a theme installed. It visits every attribute of the
	 * element, including ordinary android ones, in the order the AttributeSet lists them. A name
	 * that is neither in the map nor one of the two background keys logs a warning.
	 */
	public static final void overrideAttributes(View view, AttributeSet attrs) {
		if (ThemeHelper.isThemeInstalled()) {
			int allAttr = attrs.getAttributeCount();
			Drawable backgroundDrawable = null;
			Drawable alternativeBackgroundDrawable = null;
			for (int i = 0; i < allAttr; i++) {
				String key = attrs.getAttributeName(i);
				String value = attrs.getAttributeValue(i);
				Method method = themeSettingMethodMap.get(key);
				if (method != null) {
					try {
						// Static methods take null as the receiver. Reflection failures, and
						// exceptions thrown inside a setter (which arrive wrapped in
						// InvocationTargetException), are logged, and the loop goes on with the
						// next attribute.
						method.invoke(null, value, view);
					}
					catch (IllegalAccessException e) {
						logger.e(e);
					}
					catch (IllegalArgumentException e) {
						logger.e(e);
					}
					catch (InvocationTargetException e) {
						logger.e(e);
					}
				}
				else if (key.equals("theme_backgroundDrawable")) {
					backgroundDrawable = setThemeBackgroundDrawable(value, view);
				}
				else if (key.equals("theme_alternativeBackgroundDrawable")) {
					alternativeBackgroundDrawable = setThemeAlternativeBackgroundDrawable(value, view);
				}
				else {
					logger.w("undefined theme property!");
				}
			}
			// The alternative background is only a fallback. It is applied when no primary
			// drawable was resolved, whether theme_backgroundDrawable was absent or resolved to
			// null.
			if (backgroundDrawable == null && alternativeBackgroundDrawable != null) {
				view.setBackgroundDrawable(alternativeBackgroundDrawable);
			}
		}
	}

	/**
	 * Only resolves the drawable and does not apply it; overrideAttributes decides after reading
	 * all attributes.
	 */
	private static Drawable setThemeAlternativeBackgroundDrawable(String value, View view) {
		Drawable alternativeBackgroundDrawable = getThemeDrawable(value, false);
		return alternativeBackgroundDrawable;
	}

	/**
	 * Like every setter here, passes isCheck false. A null color leaves the background as the
	 * layout set it.
	 */
	private static void setThemeBackgroundColor(String value, View view) {
		Integer color = getThemeColor(value, false);
		if (color != null) {
			view.setBackgroundColor(color);
		}
	}

	/**
	 * Applies the drawable at once and returns it, so overrideAttributes knows a primary
	 * background exists. Returns null when the value does not resolve.
	 */
	private static Drawable setThemeBackgroundDrawable(String value, View view) {
		Drawable backgroundDrawable = getThemeDrawable(value, false);
		if (backgroundDrawable != null) {
			view.setBackgroundDrawable(backgroundDrawable);
		}
		return backgroundDrawable;
	}

	/**
	 * Text, hint and link color all get the same value. Views that are not TextView instances are
	 * left unchanged.
	 */
	private static void setThemeColor(String value, View view) {
		Integer color = getThemeColor(value, false);
		if (color != null && view instanceof TextView) {
			TextView tv = (TextView) view;
			tv.setTextColor(color);
			tv.setHintTextColor(color);
			tv.setLinkTextColor(color);
		}
	}

	/**
	 * Only ListView targets are changed. Any other view, or a value that does not resolve, is
	 * skipped.
	 */
	private static void setThemeDivider(String value, View view) {
		Drawable divider = getThemeDrawable(value, false);
		if (divider != null && view instanceof ListView) {
			ListView tv = (ListView) view;
			tv.setDivider(divider);
		}
	}

	/**
	 * Replaces the image of an ImageView; other view types are skipped.
	 */
	private static void setThemeDrawable(String value, View view) {
		Drawable drawable = getThemeDrawable(value, false);
		if (drawable != null && view instanceof ImageView) {
			ImageView iv = (ImageView) view;
			iv.setImageDrawable(drawable);
		}
	}

	private static void setThemeHintColor(String value, View view) {
		Integer hintColor = getThemeColor(value, false);
		if (hintColor != null && view instanceof TextView) {
			TextView tv = (TextView) view;
			tv.setHintTextColor(hintColor);
		}
	}

	private static void setThemeListSelector(String value, View view) {
		Drawable selector = getThemeDrawable(value, false);
		if (selector != null && view instanceof ListView) {
			ListView tv = (ListView) view;
			tv.setSelector(selector);
		}
	}

	private static void setThemeShadowColor(String value, View view) {
		Integer shadowColor = getThemeColor(value, false);
		if (shadowColor != null && view instanceof TextView) {
			TextView tv = (TextView) view;
			// A color of 0 first clears the shadow layer on both the view and its paint.
			if (shadowColor == 0/*needs to clear shadow, reset to tranparent*/) {
				tv.setShadowLayer(0f, 0f, 0f, 0);
				tv.getPaint().clearShadowLayer();
			}
			// Every resolved color ends here, with radius 2 and offset 1,1.
			tv.setShadowLayer(2f, 1f, 1f, shadowColor);
		}
	}

	/**
	 * Uses the same '@' id or plain name parsing as getThemeDrawable. An empty string throws at
	 * charAt(0), and a non-numeric id after '@' returns null instead of throwing.
	 */
	public static final Integer getThemeColor(String themeStr, boolean isCheck) {
		if (themeStr.charAt(0) == '@') { // color id;
			try {
				String idStr = themeStr.substring(1);
				int id = Integer.parseInt(idStr);
				return ThemeHelper.getThemeColor(id, isCheck);
			}
			catch (NumberFormatException e) {
				return null;
			}
		}
		else { // color name;
			return ThemeHelper.getThemeColor(themeStr, isCheck);
		}
	}
}
