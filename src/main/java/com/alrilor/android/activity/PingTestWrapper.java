package com.alrilor.android.activity;

import com.alrilor.android.model.PingHostDto;

import java.util.List;

/**
 * A test screen that holds the ping hosts its pages list.
 */
public interface PingTestWrapper {
    List<PingHostDto> getPingHosts();
}
