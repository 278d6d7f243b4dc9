/*
 * Holds a snapshot of routing rules in three groups, direct, proxy and reject, each split into IP,
 * keyword-domain and suffix-domain lists, with a count beside every list, plus an mtime. Fields
 * are filled one at a time through the setters, or all at once by update, which copies every field
 * except domain_suffix_num from an IPCSyncRulesNewEvent. No method ties a count to its list's size
 * or copies a list, so a reader sees exactly the values and list references that were last stored.
 */
package com.alrilor.android.loader.event;

import com.alrilor.android.packet.event.IPCSyncRulesNewEvent;

import java.util.List;

public class CloudSyncRulesEvent {
	/**
	 * Each list field keeps the reference it was given, so changes made elsewhere to that list
	 * show through its getter.
	 */
	private List<String> direct_ips;
	/**
	 * Each _num field is stored as passed and is never recomputed, so it can differ from the size
	 * of its list; it is 0 until set.
	 */
	private int          direct_ips_num;
	private List<String> direct_keyword_domains;
	private int          direct_keyword_domains_num;
	private List<String> direct_suffix_domains;
	private int          direct_suffix_domains_num;
	/**
	 * No list pairs with this count, and update never writes it, so it keeps the last value given
	 * to setDomain_suffix_num, or 0.
	 */
	private int          domain_suffix_num;
	/**
	 * Set by update from the IPC event; this class never compares it or advances it.
	 */
	private long         mtime;
	private List<String> proxy_ips;
	private int          proxy_ips_num;
	private List<String> proxy_keyword_domains;
	private int          proxy_keyword_domains_num;
	private List<String> proxy_suffix_domains;
	private int          proxy_suffix_domains_num;
	private List<String> reject_ips;
	private int          reject_ips_num;
	private List<String> reject_keyword_domains;
	private int          reject_keyword_domains_num;
	private List<String> reject_suffix_domains;
	private int          reject_suffix_domains_num;

	/**
	 * Getters return the stored references directly, so a list is null if it was never set or was
	 * set to null.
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

	public int getDomain_suffix_num() {
		return domain_suffix_num;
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
	 * Setters accept null lists and any count, including negative ones; nothing rejects or
	 * normalizes the input.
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

	public void setDomain_suffix_num(int domain_suffix_num) {
		this.domain_suffix_num = domain_suffix_num;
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
	 * Overwrites this object's rule data with the data from the given IPC event, field by field.
	 * Earlier lists and counts are replaced, not merged, so rules found only in the previous
	 * snapshot are no longer held here.
	 */
	public void update(IPCSyncRulesNewEvent rulesNewEvent) {
		// A null event is a no-op: the object keeps all of its earlier values and is not cleared.
		if (rulesNewEvent == null) {
			return;
		}
		// Each count is set just before its list, but the setters are plain assignments, so the
		// order has no effect. For example, an event with proxy_suffix_domains_num 2 and a
		// two-item list leaves getProxy_suffix_domains_num() at 2, and getProxy_suffix_domains()
		// returns the list that the event's getter returned.
		this.setMtime(rulesNewEvent.getMtime());
		this.setProxy_suffix_domains_num(rulesNewEvent.getProxy_suffix_domains_num());
		this.setProxy_suffix_domains(rulesNewEvent.getProxy_suffix_domains());
		this.setDirect_suffix_domains_num(rulesNewEvent.getDirect_suffix_domains_num());
		this.setDirect_suffix_domains(rulesNewEvent.getDirect_suffix_domains());
		this.setReject_suffix_domains_num(rulesNewEvent.getReject_suffix_domains_num());
		this.setReject_suffix_domains(rulesNewEvent.getReject_suffix_domains());
		this.setProxy_keyword_domains_num(rulesNewEvent.getProxy_keyword_domains_num());
		this.setProxy_keyword_domains(rulesNewEvent.getProxy_keyword_domains());
		this.setDirect_keyword_domains_num(rulesNewEvent.getDirect_keyword_domains_num());
		this.setDirect_keyword_domains(rulesNewEvent.getDirect_keyword_domains());
		this.setReject_keyword_domains_num(rulesNewEvent.getReject_keyword_domains_num());
		this.setReject_keyword_domains(rulesNewEvent.getReject_keyword_domains());

		// The IP lists are copied after the domain lists and, like them, taken as the event's
		// getters return them, null included.
		this.setProxy_ips_num(rulesNewEvent.getProxy_ips_num());
		this.setProxy_ips(rulesNewEvent.getProxy_ips());
		this.setDirect_ips_num(rulesNewEvent.getDirect_ips_num());
		this.setDirect_ips(rulesNewEvent.getDirect_ips());
		this.setReject_ips_num(rulesNewEvent.getReject_ips_num());
		this.setReject_ips(rulesNewEvent.getReject_ips());
	}
}
