/*
 * A WebviewEvent with two flags that are only written, through setters: first_time and
 * battery_optimizations. Its type() is "ipc-first-time-user".
 */
package com.alrilor.android.packet.event;

public class OnFirstTimeUserEvent extends WebviewEvent {
    public static final String EVENT_TYPE = "ipc-first-time-user";

    /**
     * Both flags stay false until their setters run.
     */
    private boolean first_time;
    private boolean battery_optimizations;

    public void setFirst_time(boolean first_time) {
        this.first_time = first_time;
    }

    public void setBattery_optimizations(boolean battery_optimizations) {
        this.battery_optimizations = battery_optimizations;
    }

    @Override
    public OnFirstTimeUserEvent newInstance() {
        return new OnFirstTimeUserEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
