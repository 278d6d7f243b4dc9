/*
 * Mutable holder of a server list; it is null until setServers, which keeps the given list without
 * copying it.
 */
package com.alrilor.android.loader.event;

import com.alrilor.android.model.CloudServerDto;

import java.util.List;

public class CloudServerEvent {
	private List<CloudServerDto> servers;

	public List<CloudServerDto> getServers() {
		return servers;
	}

	public void setServers(List<CloudServerDto> servers) {
		this.servers = servers;
	}
}
