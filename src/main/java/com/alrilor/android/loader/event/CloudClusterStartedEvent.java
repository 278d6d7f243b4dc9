/*
 * Mutable bean, filled through setters, that carries a started cluster's servers and start time,
 * the router mode, strategy and default route, and two int values named for domain and ip rules.
 * Every field keeps its Java default (null, 0) until its setter is called.
 */
package com.alrilor.android.loader.event;

import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.model.RouterDefaultRule;
import com.alrilor.android.model.RouterMode;
import com.alrilor.android.model.RouterStrategy;

import java.util.List;

/**
 * The cluster the router started, with the routing it applies.
 */
public class CloudClusterStartedEvent {
	/**
	 * Has a setter but no getter in this class.
	 */
	private String               cluster_id;
	private List<CloudServerDto> servers;
	private long                 startTime;
	private RouterMode           mode;
	private RouterStrategy       strategy;
	private RouterDefaultRule    final_route;
	private int                  domain_rule;
	private int                  ip_rule;

	public void setCluster_id(String cluster_id) {
		this.cluster_id = cluster_id;
	}

	public List<CloudServerDto> getServers() {
		return servers;
	}

	/**
	 * The list is stored as given, without a copy, so later changes the caller makes to it show
	 * through getServers.
	 */
	public void setServers(List<CloudServerDto> servers) {
		this.servers = servers;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public RouterMode getMode() {
		return mode;
	}

	public void setMode(RouterMode mode) {
		this.mode = mode;
	}

	public RouterStrategy getStrategy() {
		return strategy;
	}

	public void setStrategy(RouterStrategy strategy) {
		this.strategy = strategy;
	}

	public RouterDefaultRule getFinal_route() {
		return final_route;
	}

	public void setFinal_route(RouterDefaultRule final_route) {
		this.final_route = final_route;
	}

	public int getDomain_rule() {
		return domain_rule;
	}

	public void setDomain_rule(int domain_rule) {
		this.domain_rule = domain_rule;
	}

	public int getIp_rule() {
		return ip_rule;
	}

	public void setIp_rule(int ip_rule) {
		this.ip_rule = ip_rule;
	}
}
