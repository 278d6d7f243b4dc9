/*
 * A WebviewEvent carrying a version string that is written through setVer and has no getter;
 * type() returns "ipc-version".
 */
package com.alrilor.android.packet.event;

public class IPCVersionEvent extends WebviewEvent {
    public static final String EVENT_TYPE = "ipc-version";

    /**
     * Null until setVer is called.
     */
    private String ver;

    public void setVer(String ver) {
        this.ver = ver;
    }

    @Override
    public IPCVersionEvent newInstance() {
        return new IPCVersionEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
