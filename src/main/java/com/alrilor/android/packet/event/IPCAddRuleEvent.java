/*
 * Holds the data of one add-rule message: a rule, a force flag, and an error code with a message,
 * each with a plain getter and setter. The overrides of AlrilorEvent do two things. newInstance
 * yields an empty object that a caller fills through the setters. type always answers
 * "ipc-add-rule".
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.dto.RuleDisplayDto;
import com.alrilor.android.packet.AlrilorEvent;

@SuppressWarnings("unused")
public class IPCAddRuleEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "ipc-add-rule";

    private int error;
    private String message;
    private RuleDisplayDto rule;
    private boolean force;

    public IPCAddRuleEvent() {
    }

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public RuleDisplayDto getRule() {
        return rule;
    }

    public boolean isForce() {
        return force;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRule(RuleDisplayDto rule) {
        this.rule = rule;
    }

    /**
     * Sets only rule and force, so error stays 0 and message stays null, the same defaults an
     * object from newInstance starts with.
     */
    public IPCAddRuleEvent(RuleDisplayDto rule, boolean force) {
        this.rule = rule;
        this.force = force;
    }

    @Override
    public IPCAddRuleEvent newInstance() {
        return new IPCAddRuleEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
