/*
 * Converts a Packet to and from MessagePack bytes in a fixed field order: type, an array of
 * extras, compression, real size, then the body as binary. Both methods return null instead of
 * throwing when MessagePack reports an I/O error, so callers must check for null.
 */
package app.packet;

import java.io.IOException;

import app.util.Logger;
import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

public final class PacketSerializer {

    public Packet deserialize(byte[] data) {
        MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(data);

        try {
            // Fields must be read in exactly the order serialize writes them. Reading one out of
            // order would misread every field after it.
            int type = unpacker.unpackInt();
            // The array header gives the number of extras, for example 2 for a stored event's
            // start and end ids.
            int extrasSize = unpacker.unpackArrayHeader();
            int[] extras = new int[extrasSize];

            for (int i = 0; i < extrasSize; i++) {
                extras[i] = unpacker.unpackInt();
            }

            byte compression = unpacker.unpackByte();
            long realSize = unpacker.unpackLong();
            // The binary header gives the body length, and readPayload then reads that many bytes.
            byte[] body = unpacker.readPayload(unpacker.unpackBinaryHeader());

            return new Packet(type, realSize, compression, body, extras);
        } catch (IOException exception) {
            // Truncated or malformed input ends here as null rather than as an exception.
            return null;
        } finally {
            // A failure to close is logged but not rethrown, so it never replaces the result.
            try {
                unpacker.close();
            } catch (IOException e) {
                Logger.error(e);
            }
        }
    }

    public byte[] serialize(Packet packet) {
        MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();

        try {
            // Mirror of the read order in deserialize. Any change here must be made there too.
            packer.packInt(packet.type);
            packer.packArrayHeader(packet.extras.length);

            for (int i = 0; i < packet.extras.length; i++) {
                packer.packInt(packet.extras[i]);
            }

            packer.packByte(packet.compression);
            packer.packLong(packet.realSize);
            // The length goes before the raw bytes so the reader knows how many bytes to take.
            packer.packBinaryHeader(packet.body.length);
            packer.writePayload(packet.body);
            packer.close();

            return packer.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                packer.close();
            } catch (IOException e) {
                Logger.error(e);
            }
        }
    }
}
