/*
 * Minimal socket contract: open, send raw bytes, query open state, close.
 */
package app.socket.ws;

public interface WebSocket {

    void open();

    void send(byte[] bytes);

    boolean isOpen();

    void close();
}
