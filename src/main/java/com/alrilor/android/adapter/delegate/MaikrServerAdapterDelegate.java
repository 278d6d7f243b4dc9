/*
 * Delegate for AdapterDelegatesManager that claims each non-null server in the list and shows it
 * in the platform two-line row layout, with the name in text1 and the description in text2.
 */
package com.alrilor.android.adapter.delegate;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrilor.android.adapter.base.AdapterDelegatesManager;
import com.alrilor.android.model.CloudServer;

import java.util.List;

/**
 * Row of a cloud server: its name over its description.
 */
public class MaikrServerAdapterDelegate implements AdapterDelegatesManager.AdapterDelegate<List<CloudServer>> {
    private final Activity activity;

    public MaikrServerAdapterDelegate(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isForViewType(List<CloudServer> items, int position) {
        // Null entries are left to later delegates; if none of them claims one, the manager throws
        // IllegalArgumentException.
        return items.get(position) != null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(List<CloudServer> items, int position, RecyclerView.ViewHolder holder) {
        // position is the adapter position that the manager passes through unchanged.
        CloudServer server = items.get(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(server.getName());
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(server.getDescription());
    }
}
