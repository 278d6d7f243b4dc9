/*
 * Carries the new number of IP rules, set at construction.
 */
package com.alrilor.android.loader.event;

public class IpRuleCountChangedEvent {
	private int count;

	public IpRuleCountChangedEvent(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}
}
