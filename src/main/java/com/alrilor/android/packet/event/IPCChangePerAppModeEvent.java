/*
 * A WebviewEvent carrying a per-app mode name and an internet_only flag, both filled only from
 * decoded JSON. Absent keys leave mode null and internet_only false.
 */
package com.alrilor.android.packet.event;

public class IPCChangePerAppModeEvent extends WebviewEvent {
    public static final String EVENT_TYPE = "ipc-change-per-app-mode";

    private String mode;
    private boolean internet_only;

    public String getMode() {
        return mode;
    }

    public boolean isInternet_only() {
        return internet_only;
    }

    @Override
    public IPCChangePerAppModeEvent newInstance() {
        return new IPCChangePerAppModeEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
