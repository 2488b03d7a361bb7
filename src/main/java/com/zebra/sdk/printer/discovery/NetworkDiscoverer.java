package com.zebra.sdk.printer.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds network printers: one UDP datagram to port 4201, then every reply that comes within
 * WAIT_MILLIS is handed to the handler, as a printer at the sender's address whose discovery data
 * are the reply's KEY=VALUE lines.
 */
public class NetworkDiscoverer {

    private static final int DISCOVERY_PORT = 4201;
    private static final int WAIT_MILLIS = 1000;

    public static void directedBroadcast(DiscoveryHandler handler, String address) throws DiscoveryException {
        InetAddress target;
        try {
            target = InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            throw new DiscoveryException(e.toString());
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            byte[] request = "DISCOVER".getBytes(StandardCharsets.US_ASCII);
            socket.send(new DatagramPacket(request, request.length, target, DISCOVERY_PORT));
            long end = System.currentTimeMillis() + WAIT_MILLIS;
            byte[] buffer = new byte[2048];
            for (long left = WAIT_MILLIS; left > 0; left = end - System.currentTimeMillis()) {
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                socket.setSoTimeout((int) left);
                try {
                    socket.receive(reply);
                } catch (SocketTimeoutException e) {
                    break;
                }
                Map<String, String> data = new HashMap<>();
                for (String line : new String(buffer, 0, reply.getLength(), StandardCharsets.UTF_8).split("\r?\n")) {
                    String[] pair = line.split("=", 2);
                    if (pair.length == 2) {
                        data.put(pair[0], pair[1]);
                    }
                }
                handler.foundPrinter(new DiscoveredPrinter(reply.getAddress().getHostAddress(), data));
            }
        } catch (IOException e) {
            handler.discoveryError(e.toString());
            return;
        }
        handler.discoveryFinished();
    }

    /**
     * The same search, sent to the address in the system property zebra.discovery.broadcast,
     * 255.255.255.255 when it is unset.
     */
    public static void localBroadcast(DiscoveryHandler handler) throws DiscoveryException {
        directedBroadcast(handler, System.getProperty("zebra.discovery.broadcast", "255.255.255.255"));
    }
}
