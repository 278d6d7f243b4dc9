/*
 * Carries a per-app count, read through getCount, and a changed flag, both set at construction.
 */
package com.alrilor.android.loader.event;

public class PerAppsCountChangedEvent {
	private int     count;
	private boolean changed;

	public PerAppsCountChangedEvent(int count, boolean changed) {
		this.count = count;
		this.changed = changed;
	}

	public int getCount() {
		return count;
	}
}
