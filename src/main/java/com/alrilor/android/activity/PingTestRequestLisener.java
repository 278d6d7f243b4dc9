package com.alrilor.android.activity;

import com.alrilor.android.model.PingHostDto;

/**
 * Sends a ping test of one host; the ping adapters call it when a row's start button is tapped.
 */
public interface PingTestRequestLisener {
    void requestStartPing(PingHostDto dto);
}
