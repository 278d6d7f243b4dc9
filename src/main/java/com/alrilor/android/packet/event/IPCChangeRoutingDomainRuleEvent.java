/*
 * Carries a new routing_domain_rule value under the same int field name that
 * ServerClusterSessionDto sends at cluster start. The empty constructor and newInstance leave it
 * at 0, and the other constructor sets it.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

public class IPCChangeRoutingDomainRuleEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "ipc-change-routing-domain-rule";

    private int routing_domain_rule;

    public IPCChangeRoutingDomainRuleEvent() {
    }

    public IPCChangeRoutingDomainRuleEvent(int routing_domain_rule) {
        this.routing_domain_rule = routing_domain_rule;
    }

    @Override
    public IPCChangeRoutingDomainRuleEvent newInstance() {
        return new IPCChangeRoutingDomainRuleEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
