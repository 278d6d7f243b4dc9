/*
 * An AlrilorEvent with no fields, not a WebviewEvent; type() always returns
 * "query-vpn-service-state" and newInstance builds a fresh one.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

public class QueryVPNServiceStateEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "query-vpn-service-state";

    @Override
    public QueryVPNServiceStateEvent newInstance() {
        return new QueryVPNServiceStateEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
