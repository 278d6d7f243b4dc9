/*
 * Holds the latest traffic and quality figures the engine reported for one server. A received
 * report is folded into a kept instance by update. update copies every reported value and replaces
 * the update time with the local clock, and the getters then serve the current figures.
 */
package com.alrilor.android.model;

/**
 * What the engine reports for one server's session: traffic counts, latencies and scores.
 */
public class ServerSessionDto {
    private String server_id;
    private boolean started;
    private long sent;
    private long recv;
    private long sent_udp;
    private long recv_udp;
    private int tcp_latency;
    private int tls_latency;
    private int header_latency;
    private int speed;
    private float stability;
    private float score;
    /**
     * update sets this from System.currentTimeMillis, so it tells when this device took the
     * report, not a time the engine sent.
     */
    private long last_update_time;

    public int getHeader_latency() {
        return header_latency;
    }

    public long getLast_update_time() {
        return last_update_time;
    }

    public long getRecv() {
        return recv;
    }

    public long getRecv_udp() {
        return recv_udp;
    }

    public float getScore() {
        return score;
    }

    public long getSent() {
        return sent;
    }

    public long getSent_udp() {
        return sent_udp;
    }

    public String getServer_id() {
        return server_id;
    }

    public int getSpeed() {
        return speed;
    }

    public float getStability() {
        return stability;
    }

    public int getTcp_latency() {
        return tcp_latency;
    }

    public int getTls_latency() {
        return tls_latency;
    }

    public boolean isStarted() {
        return started;
    }

    public void setLast_update_time(long last_update_time) {
        this.last_update_time = last_update_time;
    }

    /**
     * Takes the newer report's values and stamps the time of the update.
     */
    public void update(ServerSessionDto session) {
        // Even server_id is replaced, so passing another server's report turns this instance into
        // that server's record.
        this.server_id = session.server_id;
        this.started = session.started;
        this.sent = session.sent;
        this.recv = session.recv;
        this.sent_udp = session.sent_udp;
        this.recv_udp = session.recv_udp;
        this.tcp_latency = session.tcp_latency;
        this.tls_latency = session.tls_latency;
        this.header_latency = session.header_latency;
        this.speed = session.speed;
        this.stability = session.stability;
        this.score = session.score;
        // Any last_update_time inside the incoming report is ignored here.
        this.last_update_time = System.currentTimeMillis();
    }
}
