/*
 * Holds the settings for a VPN start message typed "start-vpn": two app strings, a user_id and a
 * wifi flag, with one getter and one setter per field.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

@SuppressWarnings("unused")
public class StartVPNEvent extends AlrilorEvent {

    public static final String EVENT_TYPE = "start-vpn";

    private String perApps;
    private String proxiedApps;
    /**
     * Public, unlike the other fields, so code can read or write it directly as well as through
     * getUser_id and setUser_id.
     */
    public String user_id;
    /**
     * False on an instance from newInstance until setWifi(true) is called.
     */
    private boolean wifi;

    public String getPerApps() {
        return perApps;
    }

    public String getProxiedApps() {
        return proxiedApps;
    }

    public String getUser_id() {
        return user_id;
    }

    public boolean isWifi() {
        return wifi;
    }

    public void setPerApps(String perApps) {
        this.perApps = perApps;
    }

    public void setProxiedApps(String proxiedApps) {
        this.proxiedApps = proxiedApps;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    @Override
    public StartVPNEvent newInstance() {
        return new StartVPNEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
