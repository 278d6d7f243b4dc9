/*
 * Read-only traffic report. Its getters expose the per-server session list and four other_
 * counters, split by direction and by UDP. They also expose the upload and download totals.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.model.ServerSessionDto;
import com.alrilor.android.packet.AlrilorEvent;

import java.util.List;

/**
 * Traffic report: one session per server, the other_ bytes outside any session, and the
 * proxied upload and download totals.
 */
public class IPCServerReportEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "ipc-server-report";

    /**
     * This stays null when no reports were read in, so a caller that loops over it should check it
     * first.
     */
    private List<ServerSessionDto> reports;
    /**
     * Every byte counter here is a long, so counts past 2,147,483,647 do not wrap the way an int
     * would.
     */
    private long other_sent;
    private long other_sent_udp;
    private long other_recv;
    private long other_recv_udp;
    private long upload;
    private long download;

    public List<ServerSessionDto> getReports() {
        return reports;
    }

    public long getOther_sent() {
        return other_sent;
    }

    public long getOther_sent_udp() {
        return other_sent_udp;
    }

    public long getOther_recv() {
        return other_recv;
    }

    public long getOther_recv_udp() {
        return other_recv_udp;
    }

    public long getUpload() {
        return upload;
    }

    public long getDownload() {
        return download;
    }

    @Override
    public IPCServerReportEvent newInstance() {
        return new IPCServerReportEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
