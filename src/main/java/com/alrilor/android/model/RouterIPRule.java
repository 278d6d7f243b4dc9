package com.alrilor.android.model;

/**
 * IP rule sets, as bits of one int: the user's custom rules and the China-direct addresses.
 */
public enum RouterIPRule {
	CUSTOM(1),
	BYPASS_CHINA(2);

	/**
	 * The rule sets a mode starts with; custom rules only for VIP users.
	 */
	public static int getDefaultRuleValue(boolean vip, RouterMode mode) {
		switch (mode) {
			case BYPASS_CHINA:
			case PROXY_ALL_BUT_CHINA:
				return BYPASS_CHINA.index;
			case OPTIMIZED:
				return vip ? CUSTOM.index | BYPASS_CHINA.index : BYPASS_CHINA.index;
			default:
				return 0;
		}
	}

	public static boolean hasBypassChinaRule(int value) {
		return (value & BYPASS_CHINA.index) != 0;
	}

	public static boolean hasCustomRule(int value) {
		return (value & CUSTOM.index) != 0;
	}

	private int index;

	RouterIPRule(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
