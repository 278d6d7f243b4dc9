/*
 * Carries a single app string, set at construction and read through getApp.
 */
package com.alrilor.android.loader.event;

public class ProxiedAppsChangedEvent {
	private String app;

	public ProxiedAppsChangedEvent(String app) {
		this.app = app;
	}

	public String getApp() {
		return app;
	}
}
