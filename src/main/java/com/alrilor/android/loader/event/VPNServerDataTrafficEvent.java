package com.alrilor.android.loader.event;

import com.alrilor.android.model.ServerSessionDto;

import java.util.List;

/**
 * Direct and proxied traffic: byte totals and speeds in bytes per second, with the server
 * sessions of the report.
 */
public class VPNServerDataTrafficEvent {
	public long  direct_upload;
	public long  direct_download;
	public long  proxy_upload;
	public long  proxy_download;
	public float direct_upload_speed;
	public float direct_download_speed;
	public float proxy_upload_speed;
	public float proxy_download_speed;

	private List<ServerSessionDto> reports;

	public long getProxy_upload() {
		return proxy_upload;
	}

	public long getProxy_download() {
		return proxy_download;
	}

	public List<ServerSessionDto> getReports() {
		return reports;
	}

	public void setReports(List<ServerSessionDto> reports) {
		this.reports = reports;
	}
}
