/*
 * A WebviewEvent carrying one status int, written through setStatus; type() returns
 * "ipc-vpn-status".
 */
package com.alrilor.android.packet.event;

/**
 * status is a State index.
 */
public class VPNStatusEvent extends WebviewEvent {
    public static final String EVENT_TYPE = "ipc-vpn-status";

    /**
     * Stays 0 until setStatus runs.
     */
    private int status;

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public VPNStatusEvent newInstance() {
        return new VPNStatusEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
