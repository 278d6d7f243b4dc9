/*
 * A WebviewEvent with no payload; type() always returns "ipc-setup-ngrouter" and newInstance
 * builds an empty one.
 */
package com.alrilor.android.packet.event;

public class IPCSetupNgrouterEvent extends WebviewEvent {
    public static final String EVENT_TYPE = "ipc-setup-ngrouter";

    @Override
    public IPCSetupNgrouterEvent newInstance() {
        return new IPCSetupNgrouterEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
