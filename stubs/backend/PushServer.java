// The push side of the backend stand-in: the ddpush server the app's push client talks to over UDP.
// Every datagram is [version 1][appId][cmd][length hi][length lo][content]. A client's heartbeat
// (cmd 0) and its acknowledgements (the cmd it got) carry its 16-byte uuid as content; the server keeps
// the address each uuid was last heard from and sends it messages on request (/_push).
package backend;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

final class PushServer {

    private final DatagramSocket socket;
    /** uuid (lower-case hex) -> {address, appId, last cmd heard} */
    private final Map<String, Object[]> clients = new LinkedHashMap<String, Object[]>();

    PushServer(InetAddress local, int port) throws IOException {
        socket = new DatagramSocket(port, local);
    }

    void start() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                receive();
            }
        }, "backend-push");
        t.setDaemon(true);
        t.start();
    }

    private void receive() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                continue;
            }
            int n = packet.getLength();
            if (n < 21 || buf[0] != 1 || (((buf[3] & 0xff) << 8) | (buf[4] & 0xff)) != 16) {
                continue;
            }
            StringBuilder uuid = new StringBuilder();
            for (int i = 5; i < 21; i++) {
                uuid.append(String.format("%02x", buf[i] & 0xff));
            }
            synchronized (this) {
                clients.put(uuid.toString(), new Object[]{packet.getSocketAddress(), buf[1], buf[2] & 0xff});
            }
        }
    }

    /**
     * Sends one message to the client known by uuid. cmd 17 carries the text as an 8-byte big-endian
     * number; any other cmd carries the text as UTF-8 (cmd 32: {"title","url":"id|tag"}).
     */
    boolean send(String uuid, int cmd, String content) {
        Object[] client;
        synchronized (this) {
            client = clients.get(uuid);
        }
        if (client == null || cmd <= 0 || cmd > 255) {
            return false;
        }
        byte[] body;
        if (cmd == 17) {
            try {
                body = ByteBuffer.allocate(8).putLong(Long.parseLong(content == null ? "" : content.trim())).array();
            } catch (NumberFormatException e) {
                return false;
            }
        } else {
            body = (content == null ? "" : content).getBytes(BackendServer.UTF8);
        }
        if (body.length > 0xffff) {
            return false;
        }
        byte[] msg = new byte[5 + body.length];
        msg[0] = 1;
        msg[1] = (Byte) client[1];
        msg[2] = (byte) cmd;
        msg[3] = (byte) (body.length >> 8);
        msg[4] = (byte) body.length;
        System.arraycopy(body, 0, msg, 5, body.length);
        try {
            socket.send(new DatagramPacket(msg, msg.length, (SocketAddress) client[0]));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** {"clients":[{"uuid","address","last":<cmd last heard, 0 = heartbeat>}]} */
    synchronized String clientsJson() {
        StringBuilder sb = new StringBuilder("{\"clients\":[");
        for (Map.Entry<String, Object[]> e : clients.entrySet()) {
            if (sb.charAt(sb.length() - 1) != '[') {
                sb.append(',');
            }
            sb.append("{\"uuid\":\"").append(e.getKey()).append("\",\"address\":\"").append(e.getValue()[0])
                    .append("\",\"last\":").append(e.getValue()[2]).append('}');
        }
        return sb.append("]}").toString();
    }

    void close() {
        socket.close();
    }
}
