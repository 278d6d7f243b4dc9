package com.alrilor.android.packet.event;

import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.model.PingHostDto;
import com.alrilor.android.packet.AlrilorEvent;

import java.util.UUID;

/**
 * One ping through a server, to the server itself or to a ping host. Its result comes back as
 * an IPCPingTestResultEvent with the same test_id.
 */
public class IPCPingTestEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "ipc-ping-test";

    private String test_id;
    private String server_id;
    private String host;

    public static IPCPingTestEvent create(CloudServerDto server) {
        IPCPingTestEvent event = new IPCPingTestEvent();
        event.test_id = UUID.randomUUID().toString();
        event.server_id = server.getServerId();
        return event;
    }

    public static IPCPingTestEvent create(PingHostDto host, CloudServerDto server) {
        IPCPingTestEvent event = create(server);
        event.host = host.getHost();
        return event;
    }

    /**
     * A ping of the host through the out with that id (LOCALHOST_OUT_ID: no server).
     */
    public static IPCPingTestEvent create(PingHostDto host, String outId) {
        IPCPingTestEvent event = new IPCPingTestEvent();
        event.test_id = UUID.randomUUID().toString();
        event.server_id = outId;
        event.host = host.getHost();
        return event;
    }

    public String getTest_id() {
        return test_id;
    }

    public String getServer_id() {
        return server_id;
    }

    @Override
    public IPCPingTestEvent newInstance() {
        return new IPCPingTestEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
