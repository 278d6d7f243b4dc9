/*
 * A WebviewEvent with no payload whose type() always returns "ipc-request-setup-ngrouter";
 * newInstance gives a new empty one.
 */
package com.alrilor.android.packet.event;

public class IPCRequestSetupNgrouterEvent extends WebviewEvent {
    public static final String EVENT_TYPE = "ipc-request-setup-ngrouter";

    @Override
    public IPCRequestSetupNgrouterEvent newInstance() {
        return new IPCRequestSetupNgrouterEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
