/*
 * Read-only report of a cluster's sessions: a start_time, the ServerSessionDto list and the
 * overall upload and download byte totals. Each is exposed by a getter only.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.model.ServerSessionDto;
import com.alrilor.android.packet.AlrilorEvent;

import java.util.List;

/**
 * Sessions of the cluster started at start_time, with the bytes sent and received in all.
 */
public class ServerSessionsReportEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "server-sessions-report";

    private long start_time;
    /**
     * This stays null if no sessions were read in, so check it before looping.
     */
    private List<ServerSessionDto> sessions;
    /**
     * Both totals are long, so byte counts above 2,147,483,647 still fit.
     */
    private long total_uploaded;
    private long total_downloaded;

    public long getStart_time() {
        return start_time;
    }

    public List<ServerSessionDto> getSessions() {
        return sessions;
    }

    public long getTotal_uploaded() {
        return total_uploaded;
    }

    public long getTotal_downloaded() {
        return total_downloaded;
    }

    @Override
    public ServerSessionsReportEvent newInstance() {
        return new ServerSessionsReportEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
