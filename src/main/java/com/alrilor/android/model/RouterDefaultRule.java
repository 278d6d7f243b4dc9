package com.alrilor.android.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.zenreren.android.R;

/**
 * Where traffic that no rule matches goes (the final route). The name is what preferences and
 * events hold, the IPC name what the engine is sent; the index is the item's position in the
 * settings spinner.
 */
public enum RouterDefaultRule {
	Direct("Direct", "direct", 0, R.drawable.ic_route_direct, R.string.domain_rules_setting_direct_domain_rules),
	Proxy("Proxy", "proxy", 1, R.drawable.ic_route_proxy, R.string.domain_rules_setting_proxy_domain_rules),
	UNDEFINED("Undefined", "undefined", -1, 0, 0);

	/**
	 * Matches the name or the IPC name, ignoring case; anything else gives UNDEFINED.
	 */
	public static RouterDefaultRule getDefaultRule(String name) {
		for (RouterDefaultRule rule : values()) {
			if (rule != UNDEFINED && (rule.name.equalsIgnoreCase(name) || rule.ipcName.equalsIgnoreCase(name))) {
				return rule;
			}
		}
		return UNDEFINED;
	}

	public static RouterDefaultRule getDefaultRule(int index) {
		for (RouterDefaultRule rule : values()) {
			if (rule != UNDEFINED && rule.index == index) {
				return rule;
			}
		}
		return UNDEFINED;
	}

	/**
	 * Direct for the modes that keep traffic off the VPN unless a rule sends it there, Proxy for
	 * the others.
	 */
	public static String getDefaultRouteDefault(boolean vip, RouterMode mode) {
		if (mode == RouterMode.BYPASS_CHINA || mode == RouterMode.OFF) {
			return Direct.name;
		}
		return Proxy.name;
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
	private String ipcName;
	private int index;
	private int iconRes;
	private int textRes;

	RouterDefaultRule(String name, String ipcName, int index, int iconRes, int textRes) {
		this.name = name;
		this.ipcName = ipcName;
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

	public String getIpcName() {
		return ipcName;
	}

	public String getName() {
		return name;
	}
}
