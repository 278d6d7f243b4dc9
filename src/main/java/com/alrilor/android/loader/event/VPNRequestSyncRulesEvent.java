/*
 * Carries a modification time as a long, set at construction.
 */
package com.alrilor.android.loader.event;

public class VPNRequestSyncRulesEvent {
	private long mtime;

	public VPNRequestSyncRulesEvent(long mtime) {
		this.mtime = mtime;
	}

	public long getMtime() {
		return mtime;
	}
}
