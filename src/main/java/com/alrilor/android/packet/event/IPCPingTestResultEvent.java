/*
 * Read-only result of one ping test. test_id pairs it with the IPCPingTestEvent that made that
 * UUID, and server_id names the out that was used. The int fields carry the ping, the TCP and TLS
 * latency and an error code.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

public class IPCPingTestResultEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "ipc-ping-test-result";

    /**
     * Compare this with the id returned by IPCPingTestEvent.getTest_id to match the result to its
     * request.
     */
    private String test_id;
    private String server_id;
    private int ping;
    private int tcp_latency;
    private int tls_latency;
    /**
     * None of these fields has a setter, so each one only gets a value by being read in from
     * outside this class.
     */
    private int error;

    public String getTest_id() {
        return test_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public int getPing() {
        return ping;
    }

    public int getTcp_latency() {
        return tcp_latency;
    }

    public int getTls_latency() {
        return tls_latency;
    }

    public int getError() {
        return error;
    }

    @Override
    public IPCPingTestResultEvent newInstance() {
        return new IPCPingTestResultEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
