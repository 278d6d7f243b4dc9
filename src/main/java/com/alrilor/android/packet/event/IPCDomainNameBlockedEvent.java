/*
 * An AlrilorEvent with no payload. Only its type string, ipc-domain-name-blocked, sets it apart,
 * and newInstance returns a fresh instance.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

public class IPCDomainNameBlockedEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "ipc-domain-name-blocked";

    @Override
    public IPCDomainNameBlockedEvent newInstance() {
        return new IPCDomainNameBlockedEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
