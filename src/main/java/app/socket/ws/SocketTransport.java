/*
 * Packet-level connection: set a listener, connect to a URI, send packets, close.
 */
package app.socket.ws;

import app.packet.Packet;

import java.net.URI;

public interface SocketTransport {
    void setListener(TransportListener listener);

    void send(Packet packet);

    void connect(URI uri);

    void close();
}
