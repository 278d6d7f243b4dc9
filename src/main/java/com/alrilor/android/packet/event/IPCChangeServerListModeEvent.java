/*
 * A WebviewEvent with no fields of its own, registered under ipc-change-server-list-mode.
 * newInstance returns a fresh, empty instance.
 */
package com.alrilor.android.packet.event;

public class IPCChangeServerListModeEvent extends WebviewEvent {
    public static final String EVENT_TYPE = "ipc-change-server-list-mode";

    @Override
    public IPCChangeServerListModeEvent newInstance() {
        return new IPCChangeServerListModeEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
