// Stand-in for the device (Robolectric shadow): android.net.LocalServerSocket over the JDK's Unix-domain channels.
package com.alrilor.stubs.shadows;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.channels.ServerSocketChannel;

/**
 * Stand-in for the device: Robolectric shadow of android.net.LocalServerSocket, listening on the
 * JDK Unix-domain channel that a LocalSocket bound to a file path (ShadowLocalSocket).
 */
@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {

    private ServerSocketChannel channel;

    @Implementation
    protected void __constructor__(FileDescriptor fd) throws IOException {
        channel = ShadowLocalSocket.boundChannel(fd);
        if (channel == null) {
            throw new IOException("descriptor of no bound socket");
        }
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        return ShadowLocalSocket.accepted(channel.accept());
    }

    @Implementation
    protected void close() throws IOException {
        channel.close();
    }
}
