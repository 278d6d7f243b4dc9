/*
 * Holds the router's report that the cluster has started: the cluster sid, its servers and
 * destinations, the start time, and the routing settings in force. Every field comes from decoded
 * JSON, since the class offers getters only. List fields are null when their keys are missing, and
 * numbers are 0.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.packet.AlrilorEvent;

import java.util.List;

/**
 * The cluster is up. routerMode and final_route are names as the cluster was given them; strategy
 * is a RouterStrategy index counted from 1.
 */
public class IPCMichaelStartEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "ipc-michael-start";

    private int level;
    private List<String> destinations;
    private String cluster_sid;
    private List<CloudServerDto> servers;
    private long start_time;
    private String routerMode;
    /**
     * The strategy indexes start at 1, so a value of 0 here means the key was missing from the
     * JSON.
     */
    private int strategy;
    private String final_route;
    private int domain_rule;
    private int ip_rule;

    public int getLevel() {
        return level;
    }

    public List<String> getDestinations() {
        return destinations;
    }

    public String getCluster_sid() {
        return cluster_sid;
    }

    public List<CloudServerDto> getServers() {
        return servers;
    }

    public long getStart_time() {
        return start_time;
    }

    public String getRouterMode() {
        return routerMode;
    }

    public int getStrategy() {
        return strategy;
    }

    public String getFinal_route() {
        return final_route;
    }

    public int getDomain_rule() {
        return domain_rule;
    }

    public int getIp_rule() {
        return ip_rule;
    }

    @Override
    public IPCMichaelStartEvent newInstance() {
        return new IPCMichaelStartEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
