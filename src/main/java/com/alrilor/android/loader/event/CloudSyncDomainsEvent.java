/*
 * Carries a list of DomainNameDto entries and an mtime value; the setter stores the list reference
 * it is given, without copying or checking it.
 */
package com.alrilor.android.loader.event;

import com.alrilor.android.model.DomainNameDto;

import java.util.List;

public class CloudSyncDomainsEvent {
	private List<DomainNameDto> domains;
	private long                mtime;

	public List<DomainNameDto> getDomains() {
		return domains;
	}

	public long getMtime() {
		return mtime;
	}

	public void setDomains(List<DomainNameDto> mDomains) {
		this.domains = mDomains;
	}

	public void setMtime(long mtime) {
		this.mtime = mtime;
	}
}
