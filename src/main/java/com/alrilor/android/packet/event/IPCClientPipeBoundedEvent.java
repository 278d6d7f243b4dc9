package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

/**
 * name is the path of the socket the router listens on.
 */
public class IPCClientPipeBoundedEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "ipc-client-pipe-bounded";

    private String name;

    public String getName() {
        return name;
    }

    @Override
    public IPCClientPipeBoundedEvent newInstance() {
        return new IPCClientPipeBoundedEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
