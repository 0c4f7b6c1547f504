/*
 * Receives open, error and raw binary message events from a WebSocket.
 */
package app.socket.ws;

import java.nio.ByteBuffer;

public interface WebSocketListener {
    void onOpen();

    void onError(Throwable e);

    void onMessage(ByteBuffer buffer);
}
