/*
 * Carries nine string lists, one for each pairing of direct, proxy or reject with ips, keyword
 * domains or suffix domains. Each list has its own int count, and the event adds one mtime value,
 * under the type "ipc-sync-rules-new". Each accessor only reads or writes a single field.
 * newInstance returns an object where every list is null and every count and mtime is 0, which a
 * caller then fills through the setters.
 */
package com.alrilor.android.packet.event;

import com.alrilor.android.packet.AlrilorEvent;

import java.util.List;

@SuppressWarnings("unused")
public class IPCSyncRulesNewEvent extends AlrilorEvent {

    public static final String EVENT_TYPE = "ipc-sync-rules-new";

    /**
     * The direct group holds ips, keyword domains and suffix domains, each list followed by the
     * int that counts it. The proxy and reject groups below repeat this layout exactly.
     */
    private List<String> direct_ips;
    private int direct_ips_num;
    private List<String> direct_keyword_domains;
    private int direct_keyword_domains_num;
    private List<String> direct_suffix_domains;
    private int direct_suffix_domains_num;
    /**
     * The fields run in alphabetical order, which places mtime between the direct and proxy
     * groups; it belongs to no single group.
     */
    private long mtime;
    private List<String> proxy_ips;
    private int proxy_ips_num;
    private List<String> proxy_keyword_domains;
    private int proxy_keyword_domains_num;
    private List<String> proxy_suffix_domains;
    private int proxy_suffix_domains_num;
    private List<String> reject_ips;
    private int reject_ips_num;
    private List<String> reject_keyword_domains;
    private int reject_keyword_domains_num;
    private List<String> reject_suffix_domains;
    /**
     * Like every count field here, this one is written only through its own setter. No method
     * compares it with the size of the matching list, so a list of 3 strings can sit beside a
     * count of 0 unless the caller sets both.
     */
    private int reject_suffix_domains_num;

    /**
     * Getters come first and setters after, both sorted by field name. Each list getter returns
     * the stored reference, so adding to that list changes the event.
     */
    public List<String> getDirect_ips() {
        return direct_ips;
    }

    public int getDirect_ips_num() {
        return direct_ips_num;
    }

    public List<String> getDirect_keyword_domains() {
        return direct_keyword_domains;
    }

    public int getDirect_keyword_domains_num() {
        return direct_keyword_domains_num;
    }

    public List<String> getDirect_suffix_domains() {
        return direct_suffix_domains;
    }

    public int getDirect_suffix_domains_num() {
        return direct_suffix_domains_num;
    }

    public long getMtime() {
        return mtime;
    }

    public List<String> getProxy_ips() {
        return proxy_ips;
    }

    public int getProxy_ips_num() {
        return proxy_ips_num;
    }

    public List<String> getProxy_keyword_domains() {
        return proxy_keyword_domains;
    }

    public int getProxy_keyword_domains_num() {
        return proxy_keyword_domains_num;
    }

    public List<String> getProxy_suffix_domains() {
        return proxy_suffix_domains;
    }

    public int getProxy_suffix_domains_num() {
        return proxy_suffix_domains_num;
    }

    public List<String> getReject_ips() {
        return reject_ips;
    }

    public int getReject_ips_num() {
        return reject_ips_num;
    }

    public List<String> getReject_keyword_domains() {
        return reject_keyword_domains;
    }

    public int getReject_keyword_domains_num() {
        return reject_keyword_domains_num;
    }

    public List<String> getReject_suffix_domains() {
        return reject_suffix_domains;
    }

    public int getReject_suffix_domains_num() {
        return reject_suffix_domains_num;
    }

    /**
     * Each setter keeps the reference it is given rather than a copy, and a null argument leaves
     * that field null.
     */
    public void setDirect_ips(List<String> direct_ips) {
        this.direct_ips = direct_ips;
    }

    public void setDirect_ips_num(int direct_ips_num) {
        this.direct_ips_num = direct_ips_num;
    }

    public void setDirect_keyword_domains(List<String> direct_keyword_domains) {
        this.direct_keyword_domains = direct_keyword_domains;
    }

    public void setDirect_keyword_domains_num(int direct_keyword_domains_num) {
        this.direct_keyword_domains_num = direct_keyword_domains_num;
    }

    public void setDirect_suffix_domains(List<String> direct_suffix_domains) {
        this.direct_suffix_domains = direct_suffix_domains;
    }

    public void setDirect_suffix_domains_num(int direct_suffix_domains_num) {
        this.direct_suffix_domains_num = direct_suffix_domains_num;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    public void setProxy_ips(List<String> proxy_ips) {
        this.proxy_ips = proxy_ips;
    }

    public void setProxy_ips_num(int proxy_ips_num) {
        this.proxy_ips_num = proxy_ips_num;
    }

    public void setProxy_keyword_domains(List<String> proxy_keyword_domains) {
        this.proxy_keyword_domains = proxy_keyword_domains;
    }

    public void setProxy_keyword_domains_num(int proxy_keyword_domains_num) {
        this.proxy_keyword_domains_num = proxy_keyword_domains_num;
    }

    public void setProxy_suffix_domains(List<String> proxy_suffix_domains) {
        this.proxy_suffix_domains = proxy_suffix_domains;
    }

    public void setProxy_suffix_domains_num(int proxy_suffix_domains_num) {
        this.proxy_suffix_domains_num = proxy_suffix_domains_num;
    }

    public void setReject_ips(List<String> reject_ips) {
        this.reject_ips = reject_ips;
    }

    public void setReject_ips_num(int reject_ips_num) {
        this.reject_ips_num = reject_ips_num;
    }

    public void setReject_keyword_domains(List<String> reject_keyword_domains) {
        this.reject_keyword_domains = reject_keyword_domains;
    }

    public void setReject_keyword_domains_num(int reject_keyword_domains_num) {
        this.reject_keyword_domains_num = reject_keyword_domains_num;
    }

    public void setReject_suffix_domains(List<String> reject_suffix_domains) {
        this.reject_suffix_domains = reject_suffix_domains;
    }

    public void setReject_suffix_domains_num(int reject_suffix_domains_num) {
        this.reject_suffix_domains_num = reject_suffix_domains_num;
    }

    /**
     * Builds a blank event rather than copying this one, so none of the lists, counts or mtime
     * here carry over.
     */
    @Override
    public IPCSyncRulesNewEvent newInstance() {
        return new IPCSyncRulesNewEvent();
    }

    /**
     * Returns the same constant for every instance, whatever its fields hold.
     */
    @Override
    public String type() {
        return EVENT_TYPE;
    }
}
