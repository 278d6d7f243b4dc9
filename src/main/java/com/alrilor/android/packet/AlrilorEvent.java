package com.alrilor.android.packet;

/**
 * Base of every event carried in an AlrilorWebsocketPacket. Each subclass names its type string
 * in type(); event_type is the same string written into the event's own JSON, filled only by
 * setEventType.
 */
public abstract class AlrilorEvent {
    public static final int EVENT_SUCC = 0;
    public static final int EVENT_ERR_ALREADY_EXISTS = 1;
    public static final int EVENT_ERR_HAS_SUPER_RULE = 2;
    public static final int EVENT_ERR_NOT_EXISTS = 3;

    protected String event_type;

    public abstract String type();

    public abstract AlrilorEvent newInstance();

    public void setEventType(String event_type) {
        this.event_type = event_type;
    }
}
