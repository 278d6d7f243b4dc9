/*
 * Loads the full list of cloud servers from the CloudServerDataSource singleton on a background
 * thread, and loads it again when an added or removed event arrives through EventBus. Both
 * handlers only signal a content change; the read itself happens in loadInBackground.
 */
package com.alrilor.android.loader;

import android.content.Context;

import com.alrilor.android.loader.event.CloudServerAddedEvent;
import com.alrilor.android.loader.event.CloudServerRemovedEvent;
import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.persistence.CloudServerDataSource;
import com.alrilor.android.util.Logger;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings("SpellCheckingInspection")
public class CloudServersLoader extends AAsynctaskLoaderWithEventBus<List<CloudServerDto>> {
	private static Logger logger = Logger.getLogger(CloudServersLoader.class);

	public CloudServersLoader(Context context) {
		super(context);
	}

	@Subscribe
	public void serverAdded(CloudServerAddedEvent event) {
		logger.i("CloudServersLoader serverAdded");
		// onContentChanged forces a new load if the loader is started; otherwise it marks the
		// content as changed, so the next start reloads it.
		onContentChanged();
	}

	@Subscribe
	public void serverRemoved(CloudServerRemovedEvent event) {
		logger.i("CloudServersLoader serverRemoved");
		onContentChanged();
	}

	/**
	 * The returned list is this load's result; the loader delivers it on the main thread.
	 */
	@Override
	public List<CloudServerDto> loadInBackground() {
		final List<CloudServerDto> servers = CloudServerDataSource.getInstance().getAll();
		return servers;
	}
}
