/*
 * Reads every stored host on a background thread from the PingHostDataSource singleton and
 * delivers that list. onStartLoading forces a load only until a first result has been delivered.
 */
package com.alrilor.android.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.alrilor.android.model.PingHostDto;
import com.alrilor.android.persistence.PingHostDataSource;

import java.util.List;

/**
 * Loads the stored ping and speed test hosts once.
 */
public class PingHostsLoader extends AsyncTaskLoader<List<PingHostDto>> {
	private boolean loaded;

	public PingHostsLoader(Context context) {
		super(context);
	}

	@Override
	protected void onStartLoading() {
		if (!loaded) {
			forceLoad();
		}
	}

	@Override
	public void deliverResult(List<PingHostDto> hosts) {
		// Set on delivery rather than at load start, so a load cancelled before it delivers is
		// retried at the next start. A null list still counts as loaded.
		loaded = true;
		super.deliverResult(hosts);
	}

	@Override
	public List<PingHostDto> loadInBackground() {
		return PingHostDataSource.getInstance().getAll();
	}
}
