/*
 * A WebviewEvent with no fields of its own, registered under ipc-change-vpn-mode. newInstance
 * returns a new empty one.
 */
package com.alrilor.android.packet.event;

public class IPCChangeVPNModeEvent extends WebviewEvent {
    public static final String EVENT_TYPE = "ipc-change-vpn-mode";

    @Override
    public IPCChangeVPNModeEvent newInstance() {
        return new IPCChangeVPNModeEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
