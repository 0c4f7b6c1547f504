/*
 * Holder for one wire frame: message type, uncompressed body length, compression code, body bytes
 * and integer extras. The with methods return new packets that share the other fields, including
 * the same body and extras arrays.
 */
package app.packet;

import app.events.db.StoredEvent;

public final class Packet {
    public final int type;
    /**
     * Length of the body before compression. withBody keeps it, so after the body is compressed it
     * still tells the decompressor its target size.
     */
    public final long realSize;
    public final byte compression;
    public final byte[] body;
    public final int[] extras;

    public Packet(int type, long realSize, byte compression, byte[] body, int[] extras) {
        this.type = type;
        this.realSize = realSize;
        this.compression = compression;
        this.body = body;
        this.extras = extras;
    }

    /**
     * Builds a type-50 packet from a stored event. It keeps the event's stored compression and
     * carries its start and end sequence ids as the two extras.
     */
    public Packet(StoredEvent event) {
        this(
                50,
                event.realSize,
                event.compressionType,
                event.packet,
                new int[] {event.startSequenceId, event.endSequenceId}
        );
    }

    public Packet withCompression(byte compression) {
        return new Packet(type, realSize, compression, body, extras);
    }

    public Packet withBody(byte[] body) {
        return new Packet(type, realSize, compression, body, extras);
    }
}
