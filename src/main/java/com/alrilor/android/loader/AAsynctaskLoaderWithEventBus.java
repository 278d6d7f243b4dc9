package com.alrilor.android.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import org.greenrobot.eventbus.EventBus;

/**
 * AsyncTaskLoader that listens on the default EventBus from its creation until it is reset; a
 * subclass subscribes to the events that change its data and calls onContentChanged. The last
 * result is kept and handed out again on each start.
 */
public abstract class AAsynctaskLoaderWithEventBus<T> extends AsyncTaskLoader<T> {
	private T data;

	public AAsynctaskLoaderWithEventBus(Context context) {
		super(context);
		EventBus.getDefault().register(this);
	}

	@Override
	public void deliverResult(T data) {
		this.data = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (data != null) {
			deliverResult(data);
		}
		if (takeContentChanged() || data == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();
		data = null;
		EventBus.getDefault().unregister(this);
	}
}
