/*
 * A WebviewEvent read through getters for a user name and a remember flag. Nothing in it sets
 * them, and type() returns "ipc-user-status".
 */
package com.alrilor.android.packet.event;

public class UserStatusUpdateEvent extends WebviewEvent {
    public static final String EVENT_TYPE = "ipc-user-status";

    private String name;
    private boolean remember;

    public String getName() {
        return name;
    }

    public boolean isRemember() {
        return remember;
    }

    @Override
    public UserStatusUpdateEvent newInstance() {
        return new UserStatusUpdateEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
