package com.alrilor.android.service;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.alrilor.android.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Listens on a filesystem socket for the router's packets and hands each one (one JSON packet a
 * line) to the service. The socket is bound when the thread is made, so the router can reach it
 * as soon as it is started.
 */
public class MaikrIPCServerThread extends Thread {

    private static Logger logger = Logger.getLogger(MaikrIPCServerThread.class);

    private final MaikrVPNService service;
    private LocalSocket bindSocket;
    private LocalServerSocket serverSocket;
    private volatile boolean running = true;

    public MaikrIPCServerThread(MaikrVPNService service, String socketPath) {
        super("MaikrIPCServerThread");
        setDaemon(true);
        this.service = service;
        // A socket file left by an earlier run would make bind fail.
        new File(socketPath).delete();
        try {
            bindSocket = new LocalSocket();
            bindSocket.bind(new LocalSocketAddress(socketPath, LocalSocketAddress.Namespace.FILESYSTEM));
            serverSocket = new LocalServerSocket(bindSocket.getFileDescriptor());
        } catch (IOException e) {
            logger.e(e);
        }
    }

    @Override
    public void run() {
        if (serverSocket == null) {
            return;
        }
        try {
            while (running) {
                read(serverSocket.accept());
            }
        } catch (IOException e) {
            // closed by stopThread, or the socket failed
            if (running) {
                logger.e(e);
            }
        }
    }

    private void read(LocalSocket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), Charset.forName("UTF-8")));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() > 0) {
                    service.receiveIPCMessage(line);
                }
            }
        } catch (IOException e) {
            logger.e(e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                logger.e(e);
            }
        }
    }

    public void stopThread() {
        running = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
            if (bindSocket != null) {
                bindSocket.close();
            }
        } catch (IOException e) {
            logger.e(e);
        }
    }
}
