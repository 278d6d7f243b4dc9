/*
 * Carries two lists of RuleDisplayDto, domains and replace_domains, under the type
 * "ipc-sync-dirty-domains". The setters store the list passed in and the getters hand back that
 * same reference, so edits to it show in the event. newInstance yields a fresh object whose lists
 * stay null until set.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.dto.RuleDisplayDto;
import com.alrilor.android.packet.AlrilorEvent;

import java.util.List;

@SuppressWarnings("unused")
public class IPCSyncDirtyDomainsEvent extends AlrilorEvent {
    public static final String EVENT_TYPE = "ipc-sync-dirty-domains";

    private List<RuleDisplayDto> domains;
    private List<RuleDisplayDto> replace_domains;

    public List<RuleDisplayDto> getDomains() {
        return domains;
    }

    public List<RuleDisplayDto> getReplace_domains() {
        return replace_domains;
    }

    public void setDomains(List<RuleDisplayDto> domains) {
        this.domains = domains;
    }

    public void setReplace_domains(List<RuleDisplayDto> replace_domains) {
        this.replace_domains = replace_domains;
    }

    @Override
    public IPCSyncDirtyDomainsEvent newInstance() {
        return new IPCSyncDirtyDomainsEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
