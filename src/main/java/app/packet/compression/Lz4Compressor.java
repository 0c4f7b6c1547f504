/*
 * LZ4 compressor for code 1. It reuses a per-thread scratch buffer for compression output and
 * allocates exactly the recorded size for decompression.
 */
package app.packet.compression;

import java.util.Arrays;

import net.jpountz.lz4.LZ4Factory;

public class Lz4Compressor implements Compressor {

    private static int bufferSize = 10240;
    /**
     * Each thread gets its own 10240-byte buffer, so concurrent compress calls never share scratch
     * space.
     */
    private static final ThreadLocal<byte[]> buffer = new ThreadLocal<byte[]>() {
        @Override
        protected byte[] initialValue() {
            return new byte[bufferSize];
        }
    };
    private final LZ4Factory factory = LZ4Factory.fastestInstance();

    @Override
    public byte type() {
        return 1;
    }

    @Override
    public boolean supports(byte type) {
        return type == 1;
    }

    @Override
    public byte[] compress(byte[] data) {
        byte[] buff;
        int maxSize = factory.fastCompressor().maxCompressedLength(data.length);

        // When the worst-case output is larger than the thread's buffer, as for a 20000-byte
        // input, a one-off array is used for that call and the thread's buffer keeps its size.
        if (maxSize > buffer.get().length) {
            buff = new byte[maxSize];
        } else {
            buff = buffer.get();
        }

        // compress returns the number of bytes written, and only that prefix is copied out, so the
        // reused buffer is never handed to callers.
        return Arrays.copyOfRange(buff, 0, factory
                                          .fastCompressor()
                                          .compress(data, buff));
    }

    @Override
    public byte[] decompress(byte[] data, long originalSize) {
        // The size becomes an array length, so it must fit in a non-negative int.
        if (originalSize < 0 || originalSize > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Invalid decompressed size: " + originalSize);
        }

        byte[] destination = new byte[(int) originalSize];
        // Output is limited to destination.length bytes, and the array is returned whole, so
        // originalSize must be the true uncompressed size.
        factory.safeDecompressor().decompress(data, 0, data.length, destination, 0, destination.length);
        return destination;
    }
}
