/*
 * Read-only outcome for one out: getOutId says which out it is, and getSucc gives the result flag.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

/**
 * succ is 0 on failure.
 */
public class RemoveOutProtoResultEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "remove-out-proto-result";

    private String outId;
    /**
     * Test this against 0, since the class comment fixes only the value for failure.
     */
    private int succ;

    public String getOutId() {
        return outId;
    }

    public int getSucc() {
        return succ;
    }

    @Override
    public RemoveOutProtoResultEvent newInstance() {
        return new RemoveOutProtoResultEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
