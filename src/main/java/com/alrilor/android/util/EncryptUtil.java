package com.alrilor.android.util;

/**
 * Another name for CryptoUtility's MD5.
 */
public class EncryptUtil {

    public static String MD5(String text) {
        return CryptoUtility.MD5(text);
    }
}
