package com.alrilor.android.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.zenreren.android.R;

/**
 * Which apps the VPN carries. The name is what preferences and events hold; the index is the
 * item's position in the settings spinner.
 */
public enum AppsProxy {
	PER_APP("per_app", 0, R.drawable.ic_app, R.string.apps_proxy_per_app),
	ALL_APPS("all_apps", 1, R.drawable.ic_app_store_dark, R.string.apps_proxy_all_apps),
	UNDEFINED("undefined", -1, 0, 0);

	/**
	 * Null or unknown names give UNDEFINED; case is ignored.
	 */
	public static AppsProxy getAppsProxy(String name) {
		for (AppsProxy apps : values()) {
			if (apps != UNDEFINED && apps.name.equalsIgnoreCase(name)) {
				return apps;
			}
		}
		return UNDEFINED;
	}

	public static AppsProxy getAppsProxy(int index) {
		for (AppsProxy apps : values()) {
			if (apps != UNDEFINED && apps.index == index) {
				return apps;
			}
		}
		return UNDEFINED;
	}

	/**
	 * The spinner's icons, in index order.
	 */
	public static Drawable[] getDrawables(Context context) {
		Drawable[] drawables = new Drawable[UNDEFINED.ordinal()];
		for (int i = 0; i < drawables.length; i++) {
			drawables[i] = ContextCompat.getDrawable(context, values()[i].iconRes);
		}
		return drawables;
	}

	/**
	 * The spinner's captions, in index order.
	 */
	public static String[] getTexts(Context context) {
		String[] texts = new String[UNDEFINED.ordinal()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = context.getString(values()[i].textRes);
		}
		return texts;
	}

	private String name;
	private int index;
	private int iconRes;
	private int textRes;

	AppsProxy(String name, int index, int iconRes, int textRes) {
		this.name = name;
		this.index = index;
		this.iconRes = iconRes;
		this.textRes = textRes;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}
}
