package com.alrilor.android.packet.event;

import com.alrilor.android.model.ServerClusterSessionDto;
import com.alrilor.android.packet.AlrilorEvent;

/**
 * Starts the server cluster of the session; the router answers with an IPCMichaelStartEvent.
 */
public class IPCAddCluserEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "ipc-add-cluster";

    private ServerClusterSessionDto cluster;

    public void setCluster(ServerClusterSessionDto cluster) {
        this.cluster = cluster;
    }

    @Override
    public IPCAddCluserEvent newInstance() {
        return new IPCAddCluserEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
