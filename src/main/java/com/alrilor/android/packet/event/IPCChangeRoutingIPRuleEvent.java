/*
 * Carries a routing IP rule number and an sid string as an event, marked by a fixed type string,
 * and can produce a blank event of its own class.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

public class IPCChangeRoutingIPRuleEvent extends AlrilorEvent {
    private int routing_ip_rule;
    private String sid;
    public IPCChangeRoutingIPRuleEvent() {
    }

    public int getRouting_ip_rule() {
        return routing_ip_rule;
    }

    public String getSid() {
        return sid;
    }

    public void setRouting_ip_rule(int routing_ip_rule) {
        this.routing_ip_rule = routing_ip_rule;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public static final String EVENT_TYPE = "ipc-change-routing-ip-rule";

    @Override
    public String type() {
        return EVENT_TYPE;
    }

    /**
     * Copies no fields, so the new event starts with routing_ip_rule 0 and sid null until the
     * setters are called.
     */
    @Override
    public IPCChangeRoutingIPRuleEvent newInstance() {
        return new IPCChangeRoutingIPRuleEvent();
    }

    /**
     * Sets only the rule and leaves sid null.
     */
    public IPCChangeRoutingIPRuleEvent(int routing_ip_rule) {
        this.routing_ip_rule = routing_ip_rule;
    }
}
