/*
 * Holds one server, set once through the constructor and kept as given.
 */
package com.alrilor.android.loader.event;

import com.alrilor.android.model.CloudServerDto;

public class CloudServerRemovedEvent {
	private CloudServerDto server;

	public CloudServerRemovedEvent(CloudServerDto server) {
		this.server = server;
	}
}
