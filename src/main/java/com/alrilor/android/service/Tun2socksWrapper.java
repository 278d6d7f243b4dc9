package com.alrilor.android.service;

import com.alrilor.stubs.engine.Tun2socks;

/**
 * Starts and stops tun2socks, which carries the tun's packets to the router. On a device it is a
 * native engine; here it hands on to the engine stand-in in stubs/
 * (com.alrilor.stubs.engine.Tun2socks).
 */
public class Tun2socksWrapper {

    /**
     * fd is the tun's descriptor; the service keeps owning it.
     */
    public static void start(int fd) {
        Tun2socks.start(fd);
    }

    public static void stop() {
        Tun2socks.stop();
    }
}
