// Stand-in for the ddpush v1 client (org.ddpush.im.v1.client.appuser), no registry serves it:
// one datagram pushed by the server, laid out as described in UDPClientBase:
// [version][appId][cmd][length hi][length lo][content], so the content starts at offset 5.
package org.ddpush.im.v1.client.appuser;

public class Message {

    private final byte[] data;

    public Message(byte[] data) {
        this.data = data;
    }

    /** A message from the datagram's bytes, or null when they are not a whole message of version 1. */
    static Message parse(byte[] datagram) {
        if (datagram.length < UDPClientBase.HEADER_LENGTH || (datagram[0] & 0xff) != UDPClientBase.VERSION) {
            return null;
        }
        Message message = new Message(datagram);
        if (UDPClientBase.HEADER_LENGTH + message.getContentLength() > datagram.length) {
            return null;
        }
        return message;
    }

    /** The whole datagram, header included. */
    public byte[] getData() {
        return data;
    }

    public int getCmd() {
        return data[2] & 0xff;
    }

    public int getContentLength() {
        return ((data[3] & 0xff) << 8) | (data[4] & 0xff);
    }
}
