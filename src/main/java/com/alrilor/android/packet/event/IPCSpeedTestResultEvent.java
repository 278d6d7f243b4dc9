/*
 * Read-only final result of a speed test, matched to its request by test_id. It gives the speed,
 * the TCP and TLS latency, the bytes received, the elapsed time and an error code.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

/**
 * len bytes received in interval ms; error is 0 on success.
 */
public class IPCSpeedTestResultEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "ipc-speed-test-result";

    private String test_id;
    private String server_id;
    private int speed;
    private int tcp_latency;
    private int tls_latency;
    private int interval;
    /**
     * Using the class comment's units, len 5,000,000 bytes in an interval of 2000 ms averages
     * 2,500,000 bytes per second. The speed field arrives separately and is not worked out here.
     */
    private int len;
    private int error;

    public String getTest_id() {
        return test_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public int getSpeed() {
        return speed;
    }

    public int getTcp_latency() {
        return tcp_latency;
    }

    public int getTls_latency() {
        return tls_latency;
    }

    public int getInterval() {
        return interval;
    }

    public int getLen() {
        return len;
    }

    public int getError() {
        return error;
    }

    @Override
    public IPCSpeedTestResultEvent newInstance() {
        return new IPCSpeedTestResultEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
