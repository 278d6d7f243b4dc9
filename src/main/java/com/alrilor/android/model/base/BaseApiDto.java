package com.alrilor.android.model.base;

import java.util.concurrent.atomic.AtomicLong;

/**
 * DTO of an object that the API also knows: it has an online id beside the local id, and a sync
 * state.
 */
public abstract class BaseApiDto extends BaseDto {

    public enum SyncState {
        DIRTY
    }

    private static final AtomicLong lastLocalId = new AtomicLong(System.currentTimeMillis());

    private String onlineId;
    private SyncState syncState;

    /**
     * A local id not handed out before in this run, for an object that is not stored yet.
     */
    public static long newLocalId() {
        return lastLocalId.incrementAndGet();
    }

    public String getOnlineId() {
        return onlineId;
    }

    public void setOnlineId(String onlineId) {
        this.onlineId = onlineId;
    }

    public SyncState getSyncState() {
        return syncState;
    }

    public void setSyncState(SyncState syncState) {
        this.syncState = syncState;
    }
}
