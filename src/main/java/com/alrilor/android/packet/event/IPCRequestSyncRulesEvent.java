package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

/**
 * Asks for the rules changed since mtime (0 for all); the router answers with an
 * IPCSyncRulesNewEvent.
 */
public class IPCRequestSyncRulesEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "ipc-request-sync-rules";

    private long mtime;

    public IPCRequestSyncRulesEvent() {
    }

    public IPCRequestSyncRulesEvent(long mtime) {
        this.mtime = mtime;
    }

    @Override
    public IPCRequestSyncRulesEvent newInstance() {
        return new IPCRequestSyncRulesEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
