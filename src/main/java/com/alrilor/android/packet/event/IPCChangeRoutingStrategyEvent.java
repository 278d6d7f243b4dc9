/*
 * Carries a new routing strategy name and an optional list of server ids. The one-argument
 * constructor sets only the strategy, and server_ids stays null until setServer_ids is called.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

import java.util.List;

/**
 * server_ids lists the servers chosen for the manual strategy.
 */
public class IPCChangeRoutingStrategyEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "ipc-change-routing-strategy";

    private String routing_strategy;
    private List<String> server_ids;

    public IPCChangeRoutingStrategyEvent() {
    }

    public IPCChangeRoutingStrategyEvent(String routing_strategy) {
        this.routing_strategy = routing_strategy;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show in the
     * event.
     */
    public void setServer_ids(List<String> server_ids) {
        this.server_ids = server_ids;
    }

    @Override
    public IPCChangeRoutingStrategyEvent newInstance() {
        return new IPCChangeRoutingStrategyEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
