/*
 * Null-or-empty checks, English-locale formatting and readable byte and speed sizes.
 */
package com.alrilor.android.util;

import java.util.Locale;

public class StringUtility {

    private static final String[] BYTE_UNITS = {"KB", "MB", "GB", "TB"};

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotNullOrEmpty(String text) {
        return !isNullOrEmpty(text);
    }

    public static String format(String format, Object... args) {
        // With Locale.ENGLISH the decimal mark stays a dot whatever the device language.
        return String.format(Locale.ENGLISH, format, args);
    }

    /**
     * Byte counts in steps of 1024: 512 gives "512 B", 1536 gives "1.5 KB".
     */
    public static String getBytesText(long bytes) {
        if (bytes < 1024) {
            // Negative counts also land here, e.g. -5 gives "-5 B".
            return bytes + " B";
        }
        double value = bytes;
        int unit = -1;
        // Bytes of at least 1024 force at least one division, so unit ends at 0 or more. For
        // example, 1048576 gives 1.0 MB, and sizes beyond TB stay in TB.
        while (value >= 1024 && unit < BYTE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return format("%.1f %s", value, BYTE_UNITS[unit]);
    }

    /**
     * Bytes per second: 1536 gives "1.5 KB/s".
     */
    public static String getSpeedText(int bytesPerSecond) {
        // The int argument caps the rate near 2 GB/s.
        return getBytesText(bytesPerSecond) + "/s";
    }
}
