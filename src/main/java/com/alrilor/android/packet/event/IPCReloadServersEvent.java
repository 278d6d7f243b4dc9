package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

/**
 * Asks for the server list again, chosen by ISP and destination (either may be null).
 */
public class IPCReloadServersEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "ipc-reload-servers";

    private String isp;
    private String destination;

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    @Override
    public IPCReloadServersEvent newInstance() {
        return new IPCReloadServersEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
