/*
 * A WebviewEvent reporting one ignored flag, written through setIgnored; type() returns
 * "ipc-request-ignore-battery-optimization".
 */
package com.alrilor.android.packet.event;

public class RequestIgnoreBatteryOptimizationEvent extends WebviewEvent {
    public static final String EVENT_TYPE = "ipc-request-ignore-battery-optimization";

    /**
     * false until setIgnored is called.
     */
    private boolean ignored;

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    @Override
    public RequestIgnoreBatteryOptimizationEvent newInstance() {
        return new RequestIgnoreBatteryOptimizationEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
