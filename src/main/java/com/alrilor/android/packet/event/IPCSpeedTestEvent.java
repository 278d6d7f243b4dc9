package com.alrilor.android.packet.event;

import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.model.PingHostDto;
import com.alrilor.android.packet.AlrilorEvent;

import java.util.UUID;

/**
 * A download of size bytes through a server (server_id, an out id), from the server itself or
 * from a ping host. Progress and result come back with the same test_id.
 */
public class IPCSpeedTestEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "ipc-speed-test";

    private String test_id;
    private String server_id;
    private String host;
    private int size;

    public static IPCSpeedTestEvent create(CloudServerDto server, int size) {
        return create(null, server.getServerId(), null, size);
    }

    public static IPCSpeedTestEvent create(PingHostDto host, CloudServerDto server, int size) {
        return create(host, server.getServerId(), null, size);
    }

    /**
     * A null testId gets a new one.
     */
    public static IPCSpeedTestEvent create(PingHostDto host, String outId, String testId, int size) {
        IPCSpeedTestEvent event = new IPCSpeedTestEvent();
        event.test_id = testId != null ? testId : UUID.randomUUID().toString();
        event.server_id = outId;
        event.host = host != null ? host.getHost() : null;
        event.size = size;
        return event;
    }

    public String getTest_id() {
        return test_id;
    }

    public String getServer_id() {
        return server_id;
    }

    @Override
    public IPCSpeedTestEvent newInstance() {
        return new IPCSpeedTestEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
