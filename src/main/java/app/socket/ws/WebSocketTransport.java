package app.socket.ws;

import app.packet.Packet;
import app.packet.PacketSerializer;
import app.util.Logger;
import org.msgpack.core.Preconditions;

import java.net.URI;
import java.nio.ByteBuffer;

/**
 * The class is responsible for Socket connection to the server. It packs Packet class to byte array via {@link app.packet.PacketSerializer}.
 * The class implements the interface {@link SocketTransport}
 */
public final class WebSocketTransport implements SocketTransport {
    /**
     * Null until setListener is called; events received before then are dropped.
     */
    private TransportListener listener;
    private final PacketSerializer codec;
    private WebSocket webSocket;
    private final WebSocketFactory factory;

    private final WebSocketListener webSocketListener = new WebSocketListener() {
        @Override
        public void onOpen() {
            if (listener != null) {
                listener.onOpen();
            }
        }

        @Override
        public void onError(Throwable throwable) {
            if (listener != null) {
                listener.onError(throwable);
            }
        }

        @Override
        public void onMessage(ByteBuffer buffer) {
            // The message is not decoded at all while no listener is set.
            if (listener != null) {
                Packet packet = decodeBuffer(buffer);
                // A packet that fails to decode arrives here as null.
                listener.onPacket(packet);
            }
        }
    };

    /**
     * Creates the transport with the given {@link app.packet.PacketSerializer} and {@link WebSocketFactory}
     */
    public WebSocketTransport(PacketSerializer codec, WebSocketFactory factory) {
        this.codec = codec;
        this.factory = factory;
    }

    private Packet decodeBuffer(ByteBuffer buffer) {
        // Copies the remaining bytes from the buffer and advances its position to the end.
        byte[] packetBytes = new byte[buffer.remaining()];
        buffer.get(packetBytes);
        return decode(packetBytes);
    }

    private Packet decode(byte[] bytes) {
        try {
            return codec.deserialize(bytes);
        } catch (Exception e) {
            Logger.error("Failed to decode packet", e);
            return null;
        }

    }

    private byte[] encode(Packet packet) {
        // Fails at once if the packet is null, before any serialization.
        Preconditions.checkNotNull(packet, "packet can't be null");
        try {
            return this.codec.serialize(packet);
        } catch (Exception e) {
            Logger.error("Failed to encode packet", e);
            // On failure null is returned, which makes send skip the packet.
            return null;
        }
    }

    @Override
    public void setListener(TransportListener listener) {
        this.listener = listener;
    }

    /**
     * Packs {@link Packet} via {@link app.packet.PacketSerializer} and sends byte array to the server
     *
     * @param packet object to be sent
     */
    @Override
    public void send(Packet packet) {
        if (webSocket != null && webSocket.isOpen()) {
            byte[] packetBytes = encode(packet);
            if (packetBytes != null) {
                // The arguments are the type, the size before compression, the body length and the
                // encoded length.
                Logger.info("Sending packet: type=%d, size=%d, compressedSize=%d, packetSize=%d", packet.type, packet.realSize, packet.body.length, packetBytes.length);
                webSocket.send(packetBytes);
            }
        } else {
            // When the socket is closed the packet is dropped and only logged; it is not queued.
            Logger.error("Sending failed: client is closed");
        }
    }

    /**
     * Connects to the server
     *
     * @param uri server address
     */
    @Override
    public void connect(URI uri) {
        // Each connect replaces the previous socket without closing it.
        webSocket = factory.createWebSocket(uri, webSocketListener);
        webSocket.open();
    }

    @Override
    public void close() {
        if (webSocket != null) {
            webSocket.close();
        }
    }
}
