/*
 * Carries the new number of custom domain rules, set at construction.
 */
package com.alrilor.android.loader.event;

public class CustomDomainRuleCountChangedEvent {
	private int count;

	public CustomDomainRuleCountChangedEvent(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}
}
