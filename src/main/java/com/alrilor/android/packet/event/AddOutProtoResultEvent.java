/*
 * Reports the outcome for one outbound id. outId and succ come only from decoded JSON, since the
 * class has no setters.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

/**
 * succ is 0 on failure.
 */
public class AddOutProtoResultEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "add-out-proto-result";

    private String outId;
    /**
     * Stays 0 when the key is absent, which reads as failure.
     */
    private int succ;

    public String getOutId() {
        return outId;
    }

    public int getSucc() {
        return succ;
    }

    @Override
    public AddOutProtoResultEvent newInstance() {
        return new AddOutProtoResultEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
