/*
 * Carries a list of domain suffix strings, a separate count of them and an mtime value under the
 * type "ipc-sync-rules". Each accessor just reads or writes one field.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

import java.util.List;

@SuppressWarnings("unused")
public class IPCSyncRulesEvent extends AlrilorEvent {

    public static final String EVENT_TYPE = "ipc-sync-rules";

    private List<String> domain_suffix;
    /**
     * Independent of the list: setDomain_suffix_num never looks at domain_suffix, so matching it
     * to the list's size is left to whoever fills the event.
     */
    private int domain_suffix_num;
    private long mtime;

    public List<String> getDomain_suffix() {
        return domain_suffix;
    }

    public int getDomain_suffix_num() {
        return domain_suffix_num;
    }

    public long getMtime() {
        return mtime;
    }

    public void setDomain_suffix(List<String> domain_suffix) {
        this.domain_suffix = domain_suffix;
    }

    public void setDomain_suffix_num(int domain_suffix_num) {
        this.domain_suffix_num = domain_suffix_num;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    @Override
    public IPCSyncRulesEvent newInstance() {
        return new IPCSyncRulesEvent();
    }

    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
