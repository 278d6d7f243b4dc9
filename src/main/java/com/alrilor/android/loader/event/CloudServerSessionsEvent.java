/*
 * Copies the start time, session list and upload and download totals out of a
 * ServerSessionsReportEvent when built, so readers never go back to the report itself. The session
 * list reference is taken exactly as the report returns it.
 */
package com.alrilor.android.loader.event;

import com.alrilor.android.model.ServerSessionDto;
import com.alrilor.android.packet.event.ServerSessionsReportEvent;

import java.util.List;

public class CloudServerSessionsEvent {
	private long                   startTime;
	private List<ServerSessionDto> serverSessions;
	private long                   totalUploaded;
	private long                   totalDownloaded;

	/**
	 * report must not be null; the first getter call on it would throw NullPointerException.
	 */
	public CloudServerSessionsEvent(ServerSessionsReportEvent report) {
		this.startTime = report.getStart_time();
		this.serverSessions = report.getSessions();
		this.totalUploaded = report.getTotal_uploaded();
		this.totalDownloaded = report.getTotal_downloaded();
	}

	public long getStartTime() {
		return startTime;
	}

	public List<ServerSessionDto> getServerSessions() {
		return serverSessions;
	}

	public long getTotalUploaded() {
		return totalUploaded;
	}

	public long getTotalDownloaded() {
		return totalDownloaded;
	}
}
