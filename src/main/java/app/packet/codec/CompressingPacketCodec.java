/*
 * Wraps another codec. It compresses encoded bodies above a size threshold and decompresses
 * incoming ones according to the packet's compression code. Encoding always uses the default
 * compressor, while decoding picks the listed compressor that supports the packet's code, so the
 * list must cover every code that peers send.
 */
package app.packet.codec;

import java.util.List;

import app.packet.Packet;
import app.packet.PacketException;
import app.packet.compression.Compressor;
import app.packet.compression.UnsupportedCompressionException;
import com.cyrarix.sdk.core.message.Message;

public final class CompressingPacketCodec implements PacketCodec {

    private final PacketCodec delegate;
    private final Compressor defaultCompressor;
    private final List<Compressor> compressors;

    public CompressingPacketCodec(PacketCodec delegate, Compressor defaultCompressor, List<Compressor> compressors) {
        this.delegate = delegate;
        this.defaultCompressor = defaultCompressor;
        this.compressors = compressors;
    }

    /**
     * Returns the first compressor in list order that accepts the code. If none does, the
     * unchecked exception escapes decode instead of a PacketException.
     */
    private Compressor findCompressor(byte type) {
        for (Compressor compressor : compressors) {
            if (compressor.supports(type)) {
                return compressor;
            }
        }

        throw new UnsupportedCompressionException(type);
    }

    @Override
    public Message decode(Packet packet) throws PacketException {
        byte compressionType = packet.compression;

        // Code 0 marks an uncompressed body, which goes to the delegate unchanged.
        if (compressionType == 0) {
            return delegate.decode(packet);
        }

        // realSize sets the length of the output buffer, so values outside the int range are
        // rejected before anything is allocated.
        if (packet.realSize < 0 || packet.realSize > Integer.MAX_VALUE) {
            throw new PacketException("Invalid decompressed size: " + packet.realSize);
        }

        byte[] decompressedBody = findCompressor(compressionType).decompress(
                packet.body,
                packet.realSize
        );

        return delegate.decode(packet.withBody(decompressedBody));
    }

    @Override
    public Packet encode(Message message) throws PacketException {
        Packet packet = delegate.encode(message);

        // realSize is the uncompressed length set by the delegate, so a 200-byte body is
        // compressed and a 128-byte one is sent as is. realSize itself is kept, so the receiver
        // knows how large the restored body must be.
        if (packet.realSize > 128) {
            return packet.withBody(defaultCompressor.compress(packet.body))
                    .withCompression(defaultCompressor.type());
        }

        return packet;
    }
}
