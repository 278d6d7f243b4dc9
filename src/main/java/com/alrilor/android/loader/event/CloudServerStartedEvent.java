/*
 * Mutable holder pairing a server id with a success flag; succ stays false and serverId null until
 * set.
 */
package com.alrilor.android.loader.event;

public class CloudServerStartedEvent {
	private String  serverId;
	private boolean succ;

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public boolean isSucc() {
		return succ;
	}

	public void setSucc(boolean succ) {
		this.succ = succ;
	}
}
