/*
 * Checked exception raised by packet codecs, built either from a message or by wrapping another
 * throwable.
 */
package app.packet;

public final class PacketException extends Exception {
    public PacketException(String message) {
        super(message);
    }

    public PacketException(Throwable cause) {
        super(cause);
    }
}
