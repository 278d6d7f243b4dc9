/*
 * A WebviewEvent with no fields of its own, registered under ipc-change-servers-mode. newInstance
 * returns a new empty instance.
 */
package com.alrilor.android.packet.event;

public class IPCChangeServersModeEvent extends WebviewEvent {
    public static final String EVENT_TYPE = "ipc-change-servers-mode";

    @Override
    public IPCChangeServersModeEvent newInstance() {
        return new IPCChangeServersModeEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
