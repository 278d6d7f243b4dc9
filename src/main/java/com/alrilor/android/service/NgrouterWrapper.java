package com.alrilor.android.service;

import com.alrilor.stubs.engine.Ngrouter;

/**
 * Starts and stops ngrouter, the router engine. On a device it is a native engine; here it hands
 * on to the engine stand-in in stubs/ (com.alrilor.stubs.engine.Ngrouter).
 */
public class NgrouterWrapper {

    /**
     * The router binds clientPipe, names it on serverPipe (IPCClientPipeBoundedEvent) and reads
     * ipFile in dir; dns is the upstream DNS server (host:port).
     */
    public static void start(String dir, String dns, String ipFile, String clientPipe, String serverPipe) {
        Ngrouter.start(dir, dns, ipFile, clientPipe, serverPipe);
    }

    public static void stop() {
        Ngrouter.stop();
    }
}
