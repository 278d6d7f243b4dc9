/*
 * Carries a new final-route name. The no-argument constructor, which newInstance also uses, leaves
 * the route null. The one-argument form sets it, and nothing in this class reads it back.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

public class IPCChangeRoutingDefaultRouteEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "ipc-change-routing-default-route";

    private String routing_final_route;

    public IPCChangeRoutingDefaultRouteEvent() {
    }

    public IPCChangeRoutingDefaultRouteEvent(String routing_final_route) {
        this.routing_final_route = routing_final_route;
    }

    @Override
    public IPCChangeRoutingDefaultRouteEvent newInstance() {
        return new IPCChangeRoutingDefaultRouteEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
