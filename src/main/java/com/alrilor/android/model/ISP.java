package com.alrilor.android.model;

/**
 * The user's internet provider, for picking servers that reach it well: none, China Mobile,
 * China Unicom, China Telecom or CERNET.
 */
public enum ISP {
	NONE, CM, CU, CT, CE;

	/**
	 * Case is ignored; null or unknown names give NONE.
	 */
	public static ISP getISP(String name) {
		for (ISP isp : values()) {
			if (isp.name().equalsIgnoreCase(name)) {
				return isp;
			}
		}
		return NONE;
	}

	public String getName() {
		return name();
	}
}
