/*
 * Carries one outId, written through setOutId with no getter, for the event type
 * "remove-out-proto".
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

public class RemoveOutProtoEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "remove-out-proto";

    private String outId;

    public void setOutId(String outId) {
        this.outId = outId;
    }

    @Override
    public RemoveOutProtoEvent newInstance() {
        return new RemoveOutProtoEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
