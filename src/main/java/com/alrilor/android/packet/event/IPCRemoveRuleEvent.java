/*
 * A request to drop one named rule. The three-argument constructor sets the name and both indexes
 * once. The empty constructor leaves name null and both indexes at 0.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

/**
 * rule_type and target are RuleType and TargetType indexes.
 */
public class IPCRemoveRuleEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "ipc-remove-rule";

    private String name;
    private int rule_type;
    private int target;

    /**
     * Leaves every field at its default; newInstance builds instances through this one.
     */
    public IPCRemoveRuleEvent() {
    }

    public IPCRemoveRuleEvent(String name, int rule_type, int target) {
        this.name = name;
        this.rule_type = rule_type;
        this.target = target;
    }

    @Override
    public IPCRemoveRuleEvent newInstance() {
        return new IPCRemoveRuleEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
