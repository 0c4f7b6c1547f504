/*
 * Receives open, error and decoded-packet events from a SocketTransport.
 */
package app.socket.ws;

import app.packet.Packet;

public interface TransportListener {
    void onOpen();

    void onError(Throwable e);

    void onPacket(Packet packet);
}
