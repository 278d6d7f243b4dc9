/*
 * Carries a new routing mode name plus the domain rule, IP rule and final route, each set
 * separately and using the same field names as ServerClusterSessionDto. Build it with the
 * one-argument constructor, then call the setters. Any setter that is skipped leaves its int at 0
 * or its string null in the event.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

public class IPCChangeRoutingModeEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "ipc-change-routing-mode";

    private String routing_mode;
    private int routing_domain_rule;
    private int routing_ip_rule;
    private String routing_final_route;

    public IPCChangeRoutingModeEvent() {
    }

    public IPCChangeRoutingModeEvent(String routing_mode) {
        this.routing_mode = routing_mode;
    }

    public void setRouting_domain_rule(int routing_domain_rule) {
        this.routing_domain_rule = routing_domain_rule;
    }

    public void setRouting_ip_rule(int routing_ip_rule) {
        this.routing_ip_rule = routing_ip_rule;
    }

    public void setRouting_final_route(String routing_final_route) {
        this.routing_final_route = routing_final_route;
    }

    @Override
    public IPCChangeRoutingModeEvent newInstance() {
        return new IPCChangeRoutingModeEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
