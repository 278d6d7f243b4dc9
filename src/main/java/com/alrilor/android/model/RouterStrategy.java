package com.alrilor.android.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.zenreren.android.R;

/**
 * How the server for a connection is chosen. The name is what preferences and events hold, the
 * IPC name what the engine is sent; the index is the item's position in the settings spinner, one
 * less than the number the engine reports.
 */
public enum RouterStrategy {
	AUTO("Auto", "auto", 0, R.drawable.ic_strategy, R.string.router_strategy_auto),
	MANUAL("Manual", "manual", 1, R.drawable.ic_strategy_manual_order, R.string.router_strategy_manual),
	SPEED("Speed", "speed", 2, R.drawable.ic_strategy_speed, R.string.router_strategy_speed),
	LATENCY("Latency", "latency", 3, R.drawable.ic_strategy_latency, R.string.router_strategy_latency),
	ROUNDROBIN("Roundrobin", "roundrobin", 4, R.drawable.ic_strategy_roundrobin, R.string.router_strategy_roundrobin),
	UNDEFINED("Undefined", "undefined", -1, 0, 0);

	/**
	 * Matches the name or the IPC name, ignoring case; anything else gives UNDEFINED.
	 */
	public static RouterStrategy getStrategy(String name) {
		for (RouterStrategy strategy : values()) {
			if (strategy != UNDEFINED && (strategy.name.equalsIgnoreCase(name) || strategy.ipcName.equalsIgnoreCase(name))) {
				return strategy;
			}
		}
		return UNDEFINED;
	}

	public static RouterStrategy getStrategy(int index) {
		for (RouterStrategy strategy : values()) {
			if (strategy != UNDEFINED && strategy.index == index) {
				return strategy;
			}
		}
		return UNDEFINED;
	}

	public static String getDefaultStrategyValue(boolean vip) {
		return AUTO.name;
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

	RouterStrategy(String name, String ipcName, int index, int iconRes, int textRes) {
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
