/*
 * A WebviewEvent with no payload whose type() is always "ipc-ui-resign-active"; newInstance makes
 * another empty instance.
 */
package com.alrilor.android.packet.event;

public class IPCUIResignActiveEvent extends WebviewEvent {
    public static final String EVENT_TYPE = "ipc-ui-resign-active";

    @Override
    public IPCUIResignActiveEvent newInstance() {
        return new IPCUIResignActiveEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
