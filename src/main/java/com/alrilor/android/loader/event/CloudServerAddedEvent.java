/*
 * Holds one server, passed to the constructor and kept as given.
 */
package com.alrilor.android.loader.event;

import com.alrilor.android.model.CloudServerDto;

public class CloudServerAddedEvent {
	private CloudServerDto server;

	public CloudServerAddedEvent(CloudServerDto server) {
		this.server = server;
	}
}
