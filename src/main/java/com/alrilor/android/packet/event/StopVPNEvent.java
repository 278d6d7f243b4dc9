/*
 * A WebviewEvent with no payload; type() always returns "stop-vpn" and newInstance makes a new
 * one.
 */
package com.alrilor.android.packet.event;

public class StopVPNEvent extends WebviewEvent {
    public static final String EVENT_TYPE = "stop-vpn";

    @Override
    public StopVPNEvent newInstance() {
        return new StopVPNEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
