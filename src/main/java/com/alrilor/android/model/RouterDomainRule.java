package com.alrilor.android.model;

/**
 * Domain rule sets, as bits of one int: the user's custom rules, the blocked-sites list and the
 * China-direct list.
 */
public enum RouterDomainRule {
	CUSTOM(1),
	BYPASS_GFW_RULE(2),
	CHINA_DIRECT_RULE(4);

	/**
	 * The rule sets a mode starts with; custom rules only for VIP users.
	 */
	public static int getDefaultRuleValue(boolean vip, RouterMode mode) {
		switch (mode) {
			case BYPASS_CHINA:
				return BYPASS_GFW_RULE.index;
			case PROXY_ALL_BUT_CHINA:
				return CHINA_DIRECT_RULE.index;
			case OPTIMIZED:
				return vip ? CUSTOM.index | BYPASS_GFW_RULE.index : BYPASS_GFW_RULE.index;
			default:
				return 0;
		}
	}

	public static boolean hasBypassGfwRule(int value) {
		return (value & BYPASS_GFW_RULE.index) != 0;
	}

	public static boolean hasChinaDirectRule(int value) {
		return (value & CHINA_DIRECT_RULE.index) != 0;
	}

	public static boolean hasCustomRule(int value) {
		return (value & CUSTOM.index) != 0;
	}

	private int index;

	RouterDomainRule(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
