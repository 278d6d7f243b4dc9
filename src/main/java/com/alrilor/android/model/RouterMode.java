package com.alrilor.android.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.zenreren.android.R;

/**
 * How traffic is routed. The name is what preferences and events hold, the IPC name what the
 * engine is sent; the index is the item's position in the settings spinner.
 */
public enum RouterMode {
	OPTIMIZED("Optimized", "optimized", 0, R.drawable.ic_mode_optimized, R.string.router_mode_optimized),
	GLOBAL_VPN("GlobalVPN", "global_vpn", 1, R.drawable.ic_mode_global_vpn, R.string.router_mode_global_vpn),
	OFF("Off", "off", 2, R.drawable.ic_cloud_disconnected, R.string.router_mode_off),
	BYPASS_CHINA("BypassChina", "bypass_china", 3, R.drawable.ic_mode_bypass_china, R.string.router_mode_bypass_china),
	PROXY_ALL_BUT_CHINA("ProxyAllButChina", "proxy_all_but_china", 4, R.drawable.ic_mode_proxy_all_but_china, R.string.router_mode_proxy_all_but_china),
	UNDEFINED("Undefined", "undefined", -1, 0, 0);

	/**
	 * Matches the name or the IPC name, ignoring case; anything else gives UNDEFINED.
	 */
	public static RouterMode getMode(String name) {
		for (RouterMode mode : values()) {
			if (mode != UNDEFINED && (mode.name.equalsIgnoreCase(name) || mode.ipcName.equalsIgnoreCase(name))) {
				return mode;
			}
		}
		return UNDEFINED;
	}

	public static RouterMode getMode(int index) {
		for (RouterMode mode : values()) {
			if (mode != UNDEFINED && mode.index == index) {
				return mode;
			}
		}
		return UNDEFINED;
	}

	/**
	 * VIP users route by rules; the others send everything through the VPN.
	 */
	public static String getDefaultModeValue(boolean vip) {
		return vip ? OPTIMIZED.name : GLOBAL_VPN.name;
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

	RouterMode(String name, String ipcName, int index, int iconRes, int textRes) {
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
