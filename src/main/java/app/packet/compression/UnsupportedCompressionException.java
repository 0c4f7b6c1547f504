/*
 * Unchecked error for a compression code that no registered compressor accepts. Locale.US keeps
 * the message format independent of the device locale.
 */
package app.packet.compression;

import java.util.Locale;

public class UnsupportedCompressionException extends RuntimeException {
    public UnsupportedCompressionException(byte compressionType) {
        super(String.format(Locale.US, "Not found compressor for compression type %s", compressionType));
    }
}
