/*
 * A WebviewEvent-free AlrilorEvent with no fields: type() always answers "ipc-ngrouter-started",
 * and newInstance hands back a fresh empty copy of the same class.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

public class IPCNgrouterStartedEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "ipc-ngrouter-started";

    @Override
    public IPCNgrouterStartedEvent newInstance() {
        return new IPCNgrouterStartedEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
