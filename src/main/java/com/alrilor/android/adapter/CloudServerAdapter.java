/*
 * Feeds a list of CloudServer entries to a RecyclerView, passing every view-type, creation and
 * binding request to a delegates manager that holds a single MaikrServerAdapterDelegate. The
 * adapter keeps the caller's list as given, so that list's size and order decide what is shown.
 */
package com.alrilor.android.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alrilor.android.adapter.base.AdapterDelegatesManager;
import com.alrilor.android.adapter.delegate.MaikrServerAdapterDelegate;
import com.alrilor.android.model.CloudServer;

import java.util.List;

public class CloudServerAdapter extends RecyclerView.Adapter {

	private List<CloudServer> items;
	private AdapterDelegatesManager<List<CloudServer>> delegatesManager;

	public CloudServerAdapter(Activity activity, List<CloudServer> items) {
		this.items = items;
		delegatesManager = new AdapterDelegatesManager<>();
		delegatesManager.addDelegate(new MaikrServerAdapterDelegate(activity));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The manager picks the type from the whole list and the position, so the delegate decides
		// how each row looks.
		return delegatesManager.getItemViewType(items, position);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		delegatesManager.onBindViewHolder(items, position, viewHolder);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return delegatesManager.onCreateViewHolder(parent, viewType);
	}
}
