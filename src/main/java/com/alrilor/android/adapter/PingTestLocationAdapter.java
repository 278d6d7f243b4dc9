/*
 * Keeps the parent's rows, binding and ping handling and changes only the sticky headers. Rows are
 * grouped by country, and each header shows that country's icon and full name from
 * LocationUtility.
 */
package com.alrilor.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.android.R;
import com.alrilor.android.activity.PingTestRequestLisener;
import com.alrilor.android.model.PingHostDto;
import com.alrilor.android.util.LocationUtility;

import java.util.List;

/**
 * The ping-test rows of PingTestProviderAdapter, grouped by country under a flag and name header.
 */
public class PingTestLocationAdapter extends PingTestProviderAdapter {

    public PingTestLocationAdapter(Activity context, List<PingHostDto> list, PingTestRequestLisener lisener) {
        super(context, list, lisener);
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with equal country strings get equal ids and so share one header; the id is the
        // string's hash.
        return getItem(position).getCountry().hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_speed_test_item, parent, false)) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        String country = getItem(position).getCountry();
        ImageView icon = holder.itemView.findViewById(R.id.location_icon);
        TextView text = holder.itemView.findViewById(R.id.location_text);
        int iconRes = LocationUtility.getIconRes(country);
        // Zero means there is no icon resource, and then the image view is left as it was.
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        }
        text.setText(LocationUtility.getFullNameText(mContext, country));
        // The value given to setChoose is drawn in green, ignoring case; while it is null, no
        // header matches.
        if (country.equalsIgnoreCase(topStickyHeaderSortLetter)) {
            text.setTextColor(ContextCompat.getColor(mContext, R.color.selected_green));
        }
    }
}
