/*
 * An AlrilorEvent with no fields, not a WebviewEvent; type() always returns "vpn-state-connected"
 * and newInstance yields a fresh empty one.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

public class VPNStateConnectedEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "vpn-state-connected";

    @Override
    public VPNStateConnectedEvent newInstance() {
        return new VPNStateConnectedEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
