/*
 * A WebviewEvent with no payload whose type() is always "ipc-update-rules"; newInstance makes
 * another empty instance.
 */
package com.alrilor.android.packet.event;

public class IPCUpdateRulesEvent extends WebviewEvent {
    public static final String EVENT_TYPE = "ipc-update-rules";

    @Override
    public IPCUpdateRulesEvent newInstance() {
        return new IPCUpdateRulesEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
