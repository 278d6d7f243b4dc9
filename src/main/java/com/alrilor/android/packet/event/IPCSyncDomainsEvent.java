/*
 * Carries a list of DomainNameDto together with a separate count and an mtime value under the type
 * "ipc-sync-domains".
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.model.DomainNameDto;
import com.alrilor.android.packet.AlrilorEvent;

import java.util.List;

@SuppressWarnings("unused")
public class IPCSyncDomainsEvent extends AlrilorEvent {

    public static final String EVENT_TYPE = "ipc-sync-domains";

    private List<DomainNameDto> domains;
    /**
     * Set on its own through setDomains_num. Nothing here derives it from domains.size() or checks
     * that the two agree, and it is 0 until set.
     */
    private int domains_num;
    /**
     * Stored as a long and is 0 on an instance from newInstance until setMtime is called.
     */
    private long mtime;

    public List<DomainNameDto> getDomains() {
        return domains;
    }

    public int getDomains_num() {
        return domains_num;
    }

    public long getMtime() {
        return mtime;
    }

    public void setDomains(List<DomainNameDto> domains) {
        this.domains = domains;
    }

    public void setDomains_num(int domains_num) {
        this.domains_num = domains_num;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    @Override
    public IPCSyncDomainsEvent newInstance() {
        return new IPCSyncDomainsEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
