/*
 * Hashes text with MD5 and renders the 16-byte digest as hex.
 */
package com.alrilor.android.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtility {

    /**
     * Lower-case hex of the MD5 of the UTF-8 text, 32 characters.
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask yields the byte's unsigned value, e.g. -1 becomes 255 and prints as ff.
                // %02x pads small values, e.g. 10 prints as 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected. Rethrowing
            // unchecked spares callers a throws clause.
            throw new IllegalStateException(e);
        }
    }
}
