package com.alrilor.android.activity;

import com.alrilor.android.model.PingHostDto;

/**
 * Starts a speed test against a host, with the test size in bytes.
 */
public interface SpeedTestRequestLisener {
    void requestStartSpeedTest(PingHostDto dto, int testSize);

    int getTestSize();
}
