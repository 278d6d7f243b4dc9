/*
 * Immutable pair of an isp and a destination string, set in the constructor and only read
 * afterwards.
 */
package com.alrilor.android.loader.event;

public class CloudReloadEvent {
	private String isp;
	private String destination;

	public CloudReloadEvent(String isp, String destination) {
		this.isp = isp;
		this.destination = destination;
	}

	public String getIsp() {
		return isp;
	}

	public String getDestination() {
		return destination;
	}
}
