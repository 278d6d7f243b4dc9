// Stand-in for the device (Robolectric shadow): android.net.LocalSocket over the JDK's Unix-domain channels.
package com.alrilor.stubs.shadows;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.alrilor.stubs.engine.UnixSockets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the device: Robolectric shadow of android.net.LocalSocket over the JDK's
 * Unix-domain channels (the socket's name is the file path, as in the FILESYSTEM namespace;
 * UnixSockets reaches long paths).
 * A bound socket hands its descriptor to LocalServerSocket(FileDescriptor), see
 * ShadowLocalServerSocket.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {

    private static final Map<FileDescriptor, ServerSocketChannel> BOUND = Collections.synchronizedMap(new WeakHashMap<>());

    private SocketChannel channel;
    private FileDescriptor boundDescriptor;

    static LocalSocket accepted(SocketChannel channel) {
        LocalSocket socket = new LocalSocket();
        ShadowLocalSocket shadow = Shadow.extract(socket);
        shadow.channel = channel;
        return socket;
    }

    static ServerSocketChannel boundChannel(FileDescriptor descriptor) {
        return BOUND.get(descriptor);
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        // Takes the address's name as a file path whatever its namespace, unlike Android, where a
        // LocalSocketAddress built from a name alone is in the abstract namespace and names no
        // file.
        channel = SocketChannel.open(UnixSockets.address(endpoint.getName()));
    }

    @Implementation
    protected void bind(LocalSocketAddress bindpoint) throws IOException {
        ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixSockets.address(bindpoint.getName()));
        boundDescriptor = new FileDescriptor();
        BOUND.put(boundDescriptor, server);
    }

    @Implementation
    protected FileDescriptor getFileDescriptor() {
        // Null until bind, and then a new descriptor that only keys BOUND, unlike Android, where a
        // connected socket also returns its underlying descriptor.
        return boundDescriptor;
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        final SocketChannel in = connected();
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return len == 0 ? 0 : in.read(ByteBuffer.wrap(b, off, len));
            }

            @Override
            public void close() throws IOException {
                in.close();
            }
        };
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        final SocketChannel out = connected();
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
                while (buffer.hasRemaining()) {
                    out.write(buffer);
                }
            }

            @Override
            public void close() throws IOException {
                out.close();
            }
        };
    }

    @Implementation
    protected void close() throws IOException {
        if (channel != null) {
            channel.close();
        }
        if (boundDescriptor != null) {
            ServerSocketChannel server = BOUND.remove(boundDescriptor);
            if (server != null) {
                server.close();
            }
        }
    }

    private SocketChannel connected() throws IOException {
        if (channel == null) {
            throw new IOException("socket not connected");
        }
        return channel;
    }
}
