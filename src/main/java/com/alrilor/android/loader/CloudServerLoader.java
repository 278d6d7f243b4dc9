package com.alrilor.android.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.persistence.CloudServerDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one server, once, by its local or online id: a stored one, else one of the servers that the
 * engine listed last; delivers null when there is none.
 */
public class CloudServerLoader extends AsyncTaskLoader<CloudServerDto> {
	/** The servers that the engine listed last, which are kept in memory and not stored. */
	private static volatile List<CloudServerDto> listedServers = new ArrayList<>();
	private final String serverId;
	private boolean      loaded;

	public CloudServerLoader(Context context, String serverId) {
		super(context);
		this.serverId = serverId;
	}

	public static void setListedServers(List<CloudServerDto> servers) {
		listedServers = new ArrayList<>(servers);
	}

	@Override
	protected void onStartLoading() {
		if (!loaded) {
			forceLoad();
		}
	}

	@Override
	public void deliverResult(CloudServerDto server) {
		loaded = true;
		super.deliverResult(server);
	}

	@Override
	public CloudServerDto loadInBackground() {
		CloudServerDto stored = CloudServerDataSource.getInstance().getByLocalId(serverId);
		if (stored != null) {
			return stored;
		}
		for (CloudServerDto server : listedServers) {
			if (server.getServerId().equals(serverId)) {
				return server;
			}
		}
		return null;
	}
}
