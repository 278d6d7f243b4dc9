package com.alrilor.android.packet.event;

import com.alrilor.android.model.PerAppInfo;

import java.util.List;

/**
 * Sent by the page with the chosen mode and packages; the same event goes back filled with apps.
 */
public class PerAppsUpdateEvent extends WebviewEvent {
    public static final String EVENT_TYPE = "ipc-per-apps-update";

    private String mode;
    private List<String> packages;
    private boolean internet_only;
    private List<PerAppInfo> apps;

    public String getMode() {
        return mode;
    }

    public List<String> getPackages() {
        return packages;
    }

    public boolean isInternet_only() {
        return internet_only;
    }

    public void setApps(List<PerAppInfo> apps) {
        this.apps = apps;
    }

    @Override
    public PerAppsUpdateEvent newInstance() {
        return new PerAppsUpdateEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
