/*
 * Carries the new default route mode as a string, set at construction.
 */
package com.alrilor.android.loader.event;

public class DefaultRouteChangedEvent {
	private String defaultMode;

	public DefaultRouteChangedEvent(String defaultMode) {
		this.defaultMode = defaultMode;
	}

	public String getDefaultMode() {
		return defaultMode;
	}
}
