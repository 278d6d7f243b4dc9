package com.alrilor.android.activity.user;

import okhttp3.MediaType;

/**
 * Shared pieces of the REST posts: the body type and whether to ask the server for its secure
 * (wss) service, which Chinese-language users get.
 */
public class NetworkHelper {
    public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    public static boolean isSecure(String language) {
        return language != null && language.toLowerCase().startsWith("zh");
    }
}
