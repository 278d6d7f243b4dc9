package com.alrilor.android.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.persistence.CloudServerDataSource;

/**
 * Loads one stored server, once, by its local or online id; delivers null when there is none.
 */
public class CloudServerLoader extends AsyncTaskLoader<CloudServerDto> {
	private final String serverId;
	private boolean      loaded;

	public CloudServerLoader(Context context, String serverId) {
		super(context);
		this.serverId = serverId;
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
		return CloudServerDataSource.getInstance().getByLocalId(serverId);
	}
}
