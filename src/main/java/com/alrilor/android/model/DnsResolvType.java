package com.alrilor.android.model;

import java.util.HashMap;
import java.util.Map;

public enum DnsResolvType {
	DUMMY("dummy", 0),
	FORCE_REMOTE_DNS("force-remote-dns", 1),
	NO_RESOLV("no-resolve", 4);

	public static Map<String, DnsResolvType> nameMap = new HashMap<>();

	static {
		for (DnsResolvType resolvType : DnsResolvType.values()) {
			nameMap.put(resolvType.name, resolvType);
		}
	}

	/**
	 * Null or blank input gives DUMMY, but an unrecognised name gives null.
	 */
	public static DnsResolvType getType(String name) {
		if (name == null || name.trim().equals("")) {
			return DUMMY;
		}
		name = name.toLowerCase().trim();
		// Removes surrounding quotes: "\"No-Resolve\"" becomes no-resolve. Only a name that
		// opens with a quote and holds a second one is cut; any other is looked up as it is.
		if (name.startsWith("\"") && name.lastIndexOf('"') > 0) {
			name = name.substring(1, name.lastIndexOf('"'));
		}
		return nameMap.get(name);
	}

	/**
	 * Matches on the stored index (0, 1 or 4), not the ordinal; any other value gives DUMMY.
	 */
	public static DnsResolvType getType(int index) {
		for (DnsResolvType type : nameMap.values()) {
			if (type.getIndex() == index) {
				return type;
			}
		}
		return DUMMY;
	}

	private int index;
	private String name;

	DnsResolvType(String name, int index) {
		this.name = name;
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}
}
