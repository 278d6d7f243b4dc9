/*
 * Checks IPv4 CIDR text against one precompiled pattern.
 */
package com.alrilor.android.util;

import java.util.regex.Pattern;

public class StringUtil {

    /**
     * An octet 0 to 255 without leading zeros: 7, 42 and 255 match, while 256 and 007 do not.
     */
    private static final String OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    private static final Pattern IPV4_CIDR = Pattern.compile(
            OCTET + "\\." + OCTET + "\\." + OCTET + "\\." + OCTET + "/(3[0-2]|[12]?\\d)");

    /**
     * An IPv4 address with a prefix length, e.g. "192.168.0.0/16".
     */
    public static boolean isValidIPV4CIDR(String text) {
        // Surrounding spaces are trimmed away. The prefix must be 0 to 32, so /33 fails.
        return text != null && IPV4_CIDR.matcher(text.trim()).matches();
    }
}
