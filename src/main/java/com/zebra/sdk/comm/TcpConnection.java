/*
 * Reaches a printer over a TCP socket to the given address and port. Open must run before write or
 * read: it connects and sets the inherited output to the socket's stream, and closing that stream
 * through the base close also closes the socket.
 */
package com.zebra.sdk.comm;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TcpConnection extends Connection {

    private final String address;
    private final int port;
    private Socket socket;

    public TcpConnection(String address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public void open() throws ConnectionException {
        try {
            socket = new Socket(address, port);
            output = socket.getOutputStream();
        } catch (IOException e) {
            throw new ConnectionException(e.toString());
        }
    }

    @Override
    protected int read(byte[] buffer, int timeout) throws ConnectionException {
        try {
            // Each read sets its own timeout, so a quiet socket yields 0 after timeout ms instead
            // of blocking, and the base loop goes on until its deadline.
            socket.setSoTimeout(timeout);
            return socket.getInputStream().read(buffer);
        } catch (SocketTimeoutException e) {
            return 0;
        } catch (IOException e) {
            throw new ConnectionException(e.toString());
        }
    }
}
