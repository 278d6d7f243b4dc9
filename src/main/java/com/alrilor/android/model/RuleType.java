package com.alrilor.android.model;

/**
 * Kind of a routing rule. The index is what rows and IPC packets carry.
 */
public enum RuleType {
	DUMMY(0, false),
	IP_CIDR(1, false),
	DOMAIN_SUFFIX(2, true);

	/**
	 * Any index that no constant has gives DUMMY.
	 */
	public static RuleType getType(int index) {
		for (RuleType type : values()) {
			if (type.index == index) {
				return type;
			}
		}
		return DUMMY;
	}

	private int index;
	private boolean domainRule;

	RuleType(int index, boolean domainRule) {
		this.index = index;
		this.domainRule = domainRule;
	}

	public int getIndex() {
		return index;
	}

	public boolean isDomainRule() {
		return domainRule;
	}
}
