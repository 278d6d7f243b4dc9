/*
 * A WebviewEvent whose start flag is read through isStart. The flag has no setter and defaults to
 * false. type() returns "ipc-vpn-start".
 */
package com.alrilor.android.packet.event;

public class VPNStartEvent extends WebviewEvent {
    public static final String EVENT_TYPE = "ipc-vpn-start";

    private boolean start;

    public boolean isStart() {
        return start;
    }

    @Override
    public VPNStartEvent newInstance() {
        return new VPNStartEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
