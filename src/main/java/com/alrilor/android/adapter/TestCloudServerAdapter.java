/*
 * Lists cloud servers in an AdapterView, building a server widget for each row that gets the
 * server and the shared listener. When the server list is null the adapter reports no rows.
 */
package com.alrilor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.util.Logger;
import com.alrilor.android.widget.server.MaikrServerExpandableWidget;

import java.util.List;

public class TestCloudServerAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<CloudServerDto> servers;
    private LayoutInflater mInflater;
    private Logger logger = Logger.getLogger(TestCloudServerAdapter.class);
    /**
     * Passed unchanged to every widget this adapter builds.
     */
    private final MaikrServerExpandableWidget.ServerExpandableWidgetListener listener;

    public TestCloudServerAdapter(final Context context, List<CloudServerDto> servers, MaikrServerExpandableWidget.ServerExpandableWidgetListener listener) {
        super();
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.servers = servers;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never called in that case.
        return servers!=null? servers.size(): 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row stays clickable.
        return true;
    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         // The position must be inside the list; a null entry skips building and returns the given
         // convertView unchanged, which may itself be null.
         CloudServerDto server = servers.get(position);
        if (server!=null) {
            // A widget is built for the row's server and stored as the view's tag; a recycled
            // row gets a new widget so it never shows another server's data.
            if (convertView == null) {
                logger.i("getView: n=" + position);
                MaikrServerExpandableWidget widget = new MaikrServerExpandableWidget(null, mInflater, parent, server, listener);
                convertView = widget.view;
                convertView.setTag(widget);
            } else {
                MaikrServerExpandableWidget widget = new MaikrServerExpandableWidget(null, mInflater, parent, server, listener);
                convertView = widget.view;
                convertView.setTag(widget);
            }
        }

        return convertView;
    }

}
