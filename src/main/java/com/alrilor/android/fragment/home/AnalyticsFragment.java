/*
 * Shows two lines of traffic text, direct and proxy, each built from upload and download totals
 * and speeds. The fragment listens on the default EventBus from onCreate to onDestroy, which is
 * longer than its view exists. For that reason both the event handler and the theme method check
 * rootView first. onCreateView fills the texts from a newly built event so they are not blank
 * before the first posted one arrives.
 */
package com.alrilor.android.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrilor.android.activity.home.HomeActivity;
import com.zenreren.android.R;
import com.alrilor.android.MarioResourceHelper;
import com.alrilor.android.fragment.BaseRootFragment;
import com.alrilor.android.loader.event.VPNServerDataTrafficEvent;
import com.alrilor.android.util.StringUtility;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Analytics tab: the direct and proxy traffic totals and speeds of the latest
 * VPNServerDataTrafficEvent, posted by HomeActivityEventHandler while connected.
 */
public class AnalyticsFragment extends BaseRootFragment {

    private Activity parentActivity;
    /**
     * Null until onCreateView runs. It serves as the "view exists" flag for the event and theme
     * methods.
     */
    private View rootView;
    private TextView directText;
    private TextView proxyText;

    public void setup(Activity activity) {
        this.parentActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_analytics, container, false);
        directText = rootView.findViewById(R.id.analytics_direct_text);
        proxyText = rootView.findViewById(R.id.analytics_proxy_text);
        onServerDataTrafficEvent(new VPNServerDataTrafficEvent());
        notifyByThemeChanged();
        return rootView;
    }

    /**
     * Delivered on the main thread whatever thread posted the event, so the TextViews can be
     * changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerDataTrafficEvent(VPNServerDataTrafficEvent event) {
        if (rootView == null) {
            return;
        }
        // The totals go to getBytesText unchanged, while the speeds are cast to int before
        // getSpeedText.
        directText.setText(getString(R.string.analytics_direct_traffic,
                StringUtility.getBytesText(event.direct_upload), StringUtility.getSpeedText((int) event.direct_upload_speed),
                StringUtility.getBytesText(event.direct_download), StringUtility.getSpeedText((int) event.direct_download_speed)));
        proxyText.setText(getString(R.string.analytics_proxy_traffic,
                StringUtility.getBytesText(event.proxy_upload), StringUtility.getSpeedText((int) event.proxy_upload_speed),
                StringUtility.getBytesText(event.proxy_download), StringUtility.getSpeedText((int) event.proxy_download_speed)));
    }

    /**
     * Runs when the view is created and on each theme change. It reads the background and text
     * colours again from the current theme through MarioResourceHelper.
     */
    @Override
    public void notifyByThemeChanged() {
        if (rootView == null) {
            return;
        }
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundColorByAttr(rootView, R.attr.custom_attr_app_bg_color);
        helper.setTextColorByAttr(directText, R.attr.custom_attr_app_text_color);
        helper.setTextColorByAttr(proxyText, R.attr.custom_attr_app_text_color);
    }

    /**
     * Nothing happens on a page switch, so traffic events keep updating the texts while the tab is
     * hidden.
     */
    @Override
    public void onPageSelected() {
    }

    @Override
    public void onPageDeselected() {
    }

    @Override
    public int getCurrentNavigationViewPos() {
        // Reports this tab's slot in HomeActivity's navigation.
        return HomeActivity.ANALYTICS_FRAGMENT_POS;
    }
}
