package app.socket;

import app.packet.Packet;
import app.socket.ws.SocketTransport;
import app.socket.ws.TransportListener;

import java.net.URI;

/**
 * Thin wrapper that passes transport events on to one listener.
 */
public final class SocketClient {
    private final SocketTransport transport;
    private Listener listener;

    /**
     * Forwards events without a null check, so setListener must be called before connect or events
     * will fail.
     */
    private final TransportListener transportListener = new TransportListener() {
        @Override
        public void onOpen() {
            listener.onOpen();
        }

        @Override
        public void onPacket(Packet packet) {
            listener.onPacket(packet);
        }

        @Override
        public void onError(Throwable e) {
            listener.onError(e);
        }
    };

    public interface Listener {
        void onPacket(Packet packet);

        void onError(Throwable e);

        void onOpen();
    }

    /**
     * Creates the client for the interaction with the server
     */
    public SocketClient(SocketTransport transport) {
        this.transport = transport;
        // The transport reports to this client's internal listener, never to the caller's listener
        // directly.
        transport.setListener(transportListener);
    }

    /**
     * Closes the socket connection
     */
    public void close() {
        transport.close();
    }

    /**
     * Sets the listener for the client events
     * @param listener listener implementation
     */
    public void setListener(Listener listener) {
        // Replaces any previous listener; only one listener receives events.
        this.listener = listener;
    }

    /**
     * Sends the packet to the server
     * @param packet packet to be sent
     */
    public void send(Packet packet) {
        // What happens when the connection is not open is decided by the transport.
        transport.send(packet);
    }

    /**
     * Initializes the connection to the server
     * @param uri server socket uri
     */
    public void connect(URI uri) {
        // Connects asynchronously; the listener's onOpen is called once the connection succeeds.
        transport.connect(uri);
    }
}
