/*
 * Lists installed apps in a RecyclerView with sticky letter headers and one switch per app that
 * sets whether the app is proxied. Rows are grouped and headed by the first character of each
 * item's sort letter, using the same header layout and rules as the domain-name list. Each view
 * holder owns one switch listener for its lifetime; binding points the holder at the current
 * ProxiedAppItem, and a toggle writes the new state into that item and reports the app's package
 * name and state to ProxiedAppsSwitchChangedListener.
 */
package com.alrilor.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jiang.android.lib.adapter.BaseAdapter;
import com.jiang.android.lib.adapter.expand.StickyRecyclerHeadersAdapter;
import com.zenreren.android.R;
import com.alrilor.android.MarioResourceHelper;
import com.alrilor.android.adapter.base.IndexAdapter;
import com.alrilor.android.adapter.item.ProxiedAppItem;
import com.alrilor.android.customview.button.SwitchButton;
import com.alrilor.android.util.Logger;

import java.util.List;

public class PerAppsAdapter extends BaseAdapter<ProxiedAppItem, PerAppsAdapter.AppViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>, IndexAdapter {
    private List<ProxiedAppItem> mLists;
    private Activity mContext;
    private static Logger logger = Logger.getLogger(DomainNameRuleAdapter.class);
    private String topStickyHeaderSortLetter;
    /**
     * Receives every switch change; the switch listener calls it without a null check, so it must
     * be supplied.
     */
    private ProxiedAppsSwitchChangedListener switchChangedListener;

    public PerAppsAdapter(Activity context, List<ProxiedAppItem> lists, ProxiedAppsSwitchChangedListener s) {
        mLists = lists;
        mContext = context;
        switchChangedListener = s;
        // Hands the items to the base adapter, which getItem reads from.
        addAll(lists);
    }

    @Override
    public long getHeaderId(int position) {
        // Char code of the first sort character, so 'M' gives 77 and all apps sharing it sit under
        // one header.
        return getItem(position).getSortLetter().charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_domain_name, parent, false);

        MarioResourceHelper.getInstance(mContext).setBackgroundColorByAttr(view, R.attr.custom_attr_list_sticky_header_bg_color);

        return new RecyclerView.ViewHolder(view) {
        };
    }

    public void setChoose(String s) {
        topStickyHeaderSortLetter = s;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView sortLetterTextView = (TextView) (holder.itemView.findViewById(R.id.header_title));
        String headerText = String.valueOf(getItem(position).getSortLetter().charAt(0));
        // "$" shows a visible empty header, "%" hides it, and other characters appear as text.
        if ("$".equals(headerText)) {
            sortLetterTextView.setText("");
            sortLetterTextView.setVisibility(View.VISIBLE);
        } else if ("%".equals(headerText)) {
            sortLetterTextView.setText("");
            sortLetterTextView.setVisibility(View.GONE);
        } else {
            sortLetterTextView.setText(headerText);
        }

        MarioResourceHelper mrf = MarioResourceHelper.getInstance(mContext);
        // Case-insensitive, so setChoose("m") highlights the "M" header.
        if (topStickyHeaderSortLetter != null && topStickyHeaderSortLetter.equalsIgnoreCase(headerText)) {
            mrf.setTextColorByAttr(sortLetterTextView, R.attr.custom_attr_app_text_highlight_color);
        } else {
            mrf.setTextColorByAttr(sortLetterTextView, R.attr.custom_attr_app_text_hint_color);
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_proxied_app, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, final int position) {
        RelativeLayout ll = holder.mRoot;

        ProxiedAppItem appItem = getItem(position);
        holder.domainNameItemId = appItem.getId();
        holder.mName.setText(appItem.getName());
        holder.icon.setImageDrawable(appItem.getIcon());
        // Must be set on every bind, before the switch is set below: the switch listener, created
        // once per holder, reads it to know which app was toggled.
        holder.item = appItem;
        // The visual effect is turned off before the state is set, and both branches mirror each
        // other: setIsChecked gets the opposite of the app's state, then setChecked gets the state
        // itself.
        if (appItem.isSelected()) {
            holder.switchButton.setEnableEffect(false);
            holder.switchButton.setIsChecked(false);
            holder.switchButton.setChecked(true);
        } else {
            holder.switchButton.setEnableEffect(false);
            holder.switchButton.setIsChecked(true);
            holder.switchButton.setChecked(false);
        }
        // The root view carries the bound item as its tag.
        ll.setTag(appItem);
    }

    /**
     * Holds one app row; the switch listener reads item at toggle time, so it reports the app last
     * bound to this holder.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {

        public TextView mName;
        public RelativeLayout mRoot;
        public SwitchButton switchButton;
        public ImageView icon;
        public ProxiedAppItem item;
        public String domainNameItemId;

        public AppViewHolder(View itemView) {
            super(itemView);

            switchButton = (SwitchButton) itemView.findViewById(R.id.switch_button);
            mName = (TextView) itemView.findViewById(R.id.app_name);
            icon = (ImageView) itemView.findViewById(R.id.app_icon);

            mRoot = (RelativeLayout) itemView.findViewById(R.id.item_contact_swipe_root);

            // Theme colours are applied once per holder, not on each bind.
            MarioResourceHelper mrf = MarioResourceHelper.getInstance(mContext);
            mrf.setBackgroundColorByAttr(mRoot, R.attr.custom_attr_app_bg_color);
            mrf.setTextColorByAttr(mName, R.attr.custom_attr_app_text_color);

            // The checked state uses the highlight colour, while the unchecked fill and the check
            // line both take the background colour.
            int checkedColor = mrf.getColorByAttr(R.attr.custom_attr_app_text_highlight_color);
            int  bgColor = mrf.getColorByAttr(R.attr.custom_attr_app_bg_color);
            switchButton.setCheckLineColor(bgColor);
            switchButton.setCheckedColor(checkedColor);
            switchButton.setUncheckColor(bgColor);

            switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton compoundButton, boolean b) {
                    logger.i("onCheckedChanged:" + b + " " + item.getName());
                    // The item is updated before the listener is told, so a listener reading it
                    // sees the new state.
                    item.setSelected(b);
                    switchChangedListener.appSwitchChanged(item.getPackageName(), b);
                }
            });
        }
    }

    /**
     * isProxied carries the switch's new checked state.
     */
    public interface ProxiedAppsSwitchChangedListener {
        void appSwitchChanged(String packageName, boolean isProxied);
    }
}
