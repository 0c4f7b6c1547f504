/*
 * Pluggable compression scheme, identified by the one-byte code it writes and the codes it can
 * read.
 */
package app.packet.compression;

public interface Compressor {
    byte type();

    boolean supports(byte type);

    byte[] compress(byte[] data);

    byte[] decompress(byte[] data, long originalSize);
}
