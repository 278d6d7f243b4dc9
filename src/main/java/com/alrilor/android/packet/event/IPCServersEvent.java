/*
 * Carries the server list as CloudServerDto objects, readable through getServers; type() is the
 * fixed "ipc-servers".
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.model.CloudServerDto;
import com.alrilor.android.packet.AlrilorEvent;

import java.util.List;

public class IPCServersEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "ipc-servers";

    /**
     * It has no setter and no initial value, so it stays null until it is filled from outside.
     */
    private List<CloudServerDto> servers;

    public List<CloudServerDto> getServers() {
        return servers;
    }

    @Override
    public IPCServersEvent newInstance() {
        return new IPCServersEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
