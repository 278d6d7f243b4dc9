// Stand-in for BaseAdapter of the jiang RecyclerView library (com.jiang.android.lib), which no
// registry serves. Own code, written from the app's adapters: a RecyclerView adapter over a list
// of items. addAll replaces the shown items, since the callers refill their list and hand it over
// again (e.g. CustomIpRuleSettingFragment.refreshRecyclerView).
package com.jiang.android.lib.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final List<T> items = new ArrayList<>();

    public void addAll(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
