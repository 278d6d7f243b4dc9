package com.alrilor.android.util;

/**
 * Formats traffic counts for the notification and the service.
 */
public class TrafficMonitor {

    public static final TrafficMonitor instance = new TrafficMonitor();

    public String formatTraffic(long bytes) {
        return StringUtility.getBytesText(bytes);
    }
}
