/*
 * Same shape as the dirty-domains event but holds ips and replace_ips, tagged
 * "ipc-sync-dirty-ips". Both lists are stored and returned by reference, not copied.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.dto.RuleDisplayDto;
import com.alrilor.android.packet.AlrilorEvent;

import java.util.List;

@SuppressWarnings("unused")
public class IPCSyncDirtyIpsEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "ipc-sync-dirty-ips";

    private List<RuleDisplayDto> ips;
    private List<RuleDisplayDto> replace_ips;

    public List<RuleDisplayDto> getIps() {
        return ips;
    }

    public List<RuleDisplayDto> getReplace_ips() {
        return replace_ips;
    }

    public void setIps(List<RuleDisplayDto> ips) {
        this.ips = ips;
    }

    public void setReplace_ips(List<RuleDisplayDto> replace_ips) {
        this.replace_ips = replace_ips;
    }

    /**
     * Returns a new empty event with both lists null; it does not copy the fields of this one.
     */
    @Override
    public IPCSyncDirtyIpsEvent newInstance() {
        return new IPCSyncDirtyIpsEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
