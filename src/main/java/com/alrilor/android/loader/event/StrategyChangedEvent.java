/*
 * Carries a strategy name fixed at construction; the server id list is attached later through
 * setServer_ids and stays null until then.
 */
package com.alrilor.android.loader.event;

import java.util.List;

/**
 * server_ids is only set for the manual strategy.
 */
public class StrategyChangedEvent {
	private String       strategy;
	private List<String> server_ids;

	public StrategyChangedEvent(String strategy) {
		this.strategy = strategy;
	}

	public String getStrategy() {
		return strategy;
	}

	public List<String> getServer_ids() {
		return server_ids;
	}

	public void setServer_ids(List<String> server_ids) {
		this.server_ids = server_ids;
	}
}
