/*
 * Read-only progress step of a speed test, tied to its IPCSpeedTestEvent by test_id. It reports
 * how many bytes of the total have arrived so far, the speed and the elapsed interval.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

/**
 * len bytes of size received after interval ms, at speed bytes per second.
 */
public class IPCSpeedTestProgressEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "ipc-speed-test-progress";

    private String test_id;
    private String server_id;
    /**
     * Comparing len with size gives the share done. For example, len 2,500,000 of size 10,000,000
     * is a quarter. As ints, each can hold at most 2,147,483,647 bytes.
     */
    private int len;
    private int size;
    private int speed;
    private int interval;

    public String getTest_id() {
        return test_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public int getLen() {
        return len;
    }

    public int getSize() {
        return size;
    }

    public int getSpeed() {
        return speed;
    }

    public int getInterval() {
        return interval;
    }

    @Override
    public IPCSpeedTestProgressEvent newInstance() {
        return new IPCSpeedTestProgressEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
