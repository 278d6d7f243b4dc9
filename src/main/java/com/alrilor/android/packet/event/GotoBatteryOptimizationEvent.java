/*
 * A WebviewEvent with no fields of its own, registered under ipc-goto-battery-optimization.
 * newInstance returns a fresh, empty instance.
 */
package com.alrilor.android.packet.event;

public class GotoBatteryOptimizationEvent extends WebviewEvent {
    public static final String EVENT_TYPE = "ipc-goto-battery-optimization";

    @Override
    public GotoBatteryOptimizationEvent newInstance() {
        return new GotoBatteryOptimizationEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
