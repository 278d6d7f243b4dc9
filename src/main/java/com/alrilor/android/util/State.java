package com.alrilor.android.util;

/**
 * The VPN service's state. The index is what the service reports through its callbacks.
 */
public enum State {
    STOPPED(0), CONNECTING(1), CONNECTED(2), STOPPING(3), DESTROYED(4);

    private final int index;

    State(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * An unknown index gives STOPPED.
     */
    public static State valueOf(int index) {
        for (State state : values()) {
            if (state.index == index) {
                return state;
            }
        }
        return STOPPED;
    }
}
