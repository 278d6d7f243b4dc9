/*
 * Carries a list of server ids given at construction; the list reference is kept as passed, not
 * copied.
 */
package com.alrilor.android.loader.event;

import java.util.List;

public class StrategyManualServersChangedEvent {
	private List<String> server_ids;

	public StrategyManualServersChangedEvent(List<String> server_ids) {
		this.server_ids = server_ids;
	}

	public List<String> getServer_ids() {
		return server_ids;
	}
}
