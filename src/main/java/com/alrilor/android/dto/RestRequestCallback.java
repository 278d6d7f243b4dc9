package com.alrilor.android.dto;

/**
 * Result of one REST post: the raw reply body, or a message and code on failure.
 */
public interface RestRequestCallback {
    void onSuccess(String str);

    void onFail(String str, int errorCode);
}
