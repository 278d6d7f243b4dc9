/*
 * Holds the router's result of adding a rule and is filled only from JSON, since it has no
 * setters. A target missing from the JSON stays 0, which TargetType.getType maps to DUMMY.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

/**
 * target is a TargetType index; error is one of AlrilorEvent's EVENT_ codes.
 */
public class IPCAddRuleResultEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "ipc-add-rule-result";

    private int target;
    /**
     * 0 equals EVENT_SUCC, so an absent key reads as success.
     */
    private int error;
    private String message;

    public int getTarget() {
        return target;
    }

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public IPCAddRuleResultEvent newInstance() {
        return new IPCAddRuleResultEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
