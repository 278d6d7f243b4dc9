/*
 * A WebviewEvent with no payload whose type() is always "ipc-ui-become-active"; newInstance makes
 * another empty instance.
 */
package com.alrilor.android.packet.event;

public class IPCUIBecomeActiveEvent extends WebviewEvent {
    public static final String EVENT_TYPE = "ipc-ui-become-active";

    @Override
    public IPCUIBecomeActiveEvent newInstance() {
        return new IPCUIBecomeActiveEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
