// Stand-in for the native engine tun2socks, started through the app's Tun2socksWrapper.
package com.alrilor.stubs.engine;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for tun2socks, the native engine that Tun2socksWrapper starts on a device to carry the
 * tun's packets to the router. This one reads what comes out of the tun descriptor (through
 * /proc/self/fd, so on Linux) and counts the bytes; Ngrouter books them by the routing mode.
 */
public class Tun2socks {

    private static final AtomicLong bytesRead = new AtomicLong();
    private static volatile Thread reader;

    public static synchronized void start(final int fd) {
        stop();
        bytesRead.set(0);
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(fd);
            }
        }, "tun2socks");
        reader.setDaemon(true);
        reader.start();
    }

    public static synchronized void stop() {
        Thread thread = reader;
        reader = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    static long getBytesRead() {
        return bytesRead.get();
    }

    private static void read(int fd) {
        byte[] packet = new byte[1500];
        try (FileInputStream tun = new FileInputStream("/proc/self/fd/" + fd)) {
            while (reader == Thread.currentThread()) {
                int n = tun.read(packet);
                if (n > 0) {
                    bytesRead.addAndGet(n);
                } else {
                    Thread.sleep(50);
                }
            }
        } catch (IOException e) {
            System.err.println("tun2socks: tun descriptor " + fd + " unreadable: " + e);
        } catch (InterruptedException e) {
            // stopped
        }
    }
}
