/*
 * Carries the new routing mode as a string, set at construction.
 */
package com.alrilor.android.loader.event;

public class ModeChangedEvent {
	private String mode;

	public ModeChangedEvent(String mode) {
		this.mode = mode;
	}

	public String getMode() {
		return mode;
	}
}
