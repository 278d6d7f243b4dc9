package com.alrilor.android.packet.event;

import com.alrilor.android.model.PerAppInfo;

import java.util.List;

/**
 * Sent by the page to ask for the app list; the same event goes back filled with apps.
 */
public class PerAppsInfoEvent extends WebviewEvent {
    public static final String EVENT_TYPE = "ipc-per-apps-info";

    private String mode;
    private boolean internet_only;
    private List<PerAppInfo> apps;

    public String getMode() {
        return mode;
    }

    public boolean isInternet_only() {
        return internet_only;
    }

    public void setApps(List<PerAppInfo> apps) {
        this.apps = apps;
    }

    @Override
    public PerAppsInfoEvent newInstance() {
        return new PerAppsInfoEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
