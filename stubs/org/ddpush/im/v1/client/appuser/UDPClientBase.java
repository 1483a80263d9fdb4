// Stand-in for the ddpush v1 client (org.ddpush.im.v1.client.appuser), no registry serves it:
// a UDP push client with heartbeats and message delivery.
//
// Wire format (every packet is one UDP datagram; numbers are unsigned bytes, lengths big-endian):
//   byte 0     version, always 1
//   byte 1     appId (the low 8 bits of the id given to the constructor)
//   byte 2     cmd
//   bytes 3-4  content length N (high byte, low byte)
//   bytes 5..  content, N bytes
// client -> server heartbeat:   [1][appId][0][0][16][uuid, 16 bytes]
// server -> client message:     [1][appId][cmd][N hi][N lo][content, N bytes]   (cmd != 0; a datagram of
//                               another version or appId, or shorter than 5 + N bytes, is dropped)
// client -> server acknowledgement of each message it received:
//                               [1][appId][cmd of that message][0][16][uuid, 16 bytes]
// The client sends from one socket bound to an ephemeral local port, so the server answers (and pushes)
// to the address and port the last heartbeat came from.
//
// One worker thread sends a heartbeat every interval while hasNetworkConnection() is true, receives
// messages, acknowledges each and hands it to onPushMessage on that thread; once a heartbeat or a batch
// of messages has been dealt with and the socket has gone quiet, it calls trySystemSleep().
package org.ddpush.im.v1.client.appuser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

public abstract class UDPClientBase {

    public static final int VERSION = 1;
    public static final int CMD_HEARTBEAT = 0;
    public static final int HEADER_LENGTH = 5;
    public static final int UUID_LENGTH = 16;

    private static final int MAX_DATAGRAM = 65535;
    private static final int IDLE_WAIT_MS = 1000;

    private final byte[] uuid;
    private final int appId;
    private final String host;
    private final int port;

    private volatile int heartbeatSeconds = 50;
    private volatile boolean running;
    private DatagramSocket socket;

    public UDPClientBase(byte[] uuid, int appId, String host, int port) throws Exception {
        if (uuid == null || uuid.length != UUID_LENGTH) {
            throw new IllegalArgumentException("uuid must be " + UUID_LENGTH + " bytes");
        }
        if (host == null || host.length() == 0 || port <= 0 || port > 65535) {
            throw new IllegalArgumentException("bad server address " + host + ":" + port);
        }
        this.uuid = Arrays.copyOf(uuid, UUID_LENGTH);
        this.appId = appId;
        this.host = host;
        this.port = port;
    }

    /** Tells whether the device has a network, so a heartbeat is worth sending. */
    public abstract boolean hasNetworkConnection();

    /** Called when the client has nothing more to do for now, so the device may sleep. */
    public abstract void trySystemSleep();

    /** Called on the client's worker thread with each message the server pushed. */
    public abstract void onPushMessage(Message message);

    public void setHeartbeatInterval(int seconds) {
        if (seconds > 0) {
            heartbeatSeconds = seconds;
        }
    }

    public synchronized void start() throws Exception {
        if (running) {
            return;
        }
        socket = new DatagramSocket();
        running = true;
        final DatagramSocket workerSocket = socket;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                work(workerSocket);
            }
        }, "ddpush-udp-client");
        worker.setDaemon(true);
        worker.start();
    }

    public synchronized void stop() throws Exception {
        running = false;
        // Closing the socket ends the worker's wait. The worker is not interrupted: an interrupt during its
        // look-up of the server's name fails that look-up, and the JVM keeps the failure for a while.
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    private void work(DatagramSocket workerSocket) {
        long nextHeartbeat = 0;
        boolean busy = false;
        byte[] buffer = new byte[MAX_DATAGRAM];
        while (running && !workerSocket.isClosed()) {
            long now = System.currentTimeMillis();
            if (now >= nextHeartbeat) {
                nextHeartbeat = now + heartbeatSeconds * 1000L;
                if (hasNetworkConnection()) {
                    send(workerSocket, CMD_HEARTBEAT);
                    busy = true;
                }
            }
            try {
                long wait = Math.max(1, Math.min(IDLE_WAIT_MS, nextHeartbeat - System.currentTimeMillis()));
                workerSocket.setSoTimeout((int) wait);
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                workerSocket.receive(packet);
                Message message = Message.parse(Arrays.copyOf(packet.getData(), packet.getLength()));
                if (message == null || message.getCmd() == CMD_HEARTBEAT
                        || (message.getData()[1] & 0xff) != (appId & 0xff)) {
                    continue;
                }
                send(workerSocket, message.getCmd());
                busy = true;
                try {
                    onPushMessage(message);
                } catch (RuntimeException e) {
                    // A failing handler must not stop the client.
                }
            } catch (SocketTimeoutException e) {
                if (busy) {
                    busy = false;
                    trySystemSleep();
                }
            } catch (SocketException e) {
                // Closed by stop().
                break;
            } catch (IOException e) {
                // Try again on the next round.
            }
        }
    }

    /** Sends [1][appId][cmd][0][16][uuid]: a heartbeat (cmd 0) or the acknowledgement of a message. */
    private void send(DatagramSocket workerSocket, int cmd) {
        byte[] data = new byte[HEADER_LENGTH + UUID_LENGTH];
        data[0] = (byte) VERSION;
        data[1] = (byte) appId;
        data[2] = (byte) cmd;
        data[3] = 0;
        data[4] = (byte) UUID_LENGTH;
        System.arraycopy(uuid, 0, data, HEADER_LENGTH, UUID_LENGTH);
        try {
            InetSocketAddress server = new InetSocketAddress(host, port);
            if (server.isUnresolved()) {
                return;
            }
            workerSocket.send(new DatagramPacket(data, data.length, server));
        } catch (IOException e) {
            // No route now; the next heartbeat tries again.
        } catch (RuntimeException e) {
            // Same.
        }
    }
}
