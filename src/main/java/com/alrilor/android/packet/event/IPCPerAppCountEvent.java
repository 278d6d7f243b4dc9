/*
 * A WebviewEvent carrying a count and a mode, both as strings, written through setters that have
 * no matching getters; type() is the fixed "ipc-per-app-count".
 */
package com.alrilor.android.packet.event;

public class IPCPerAppCountEvent extends WebviewEvent {
    public static final String EVENT_TYPE = "ipc-per-app-count";

    /**
     * Kept as text, not a number, so nothing here parses or checks it.
     */
    private String count;
    private String mode;

    public void setCount(String count) {
        this.count = count;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    public IPCPerAppCountEvent newInstance() {
        return new IPCPerAppCountEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
