/*
 * Unchecked IllegalArgumentException subtype that carries only a message.
 */
package app.socket;

public class SocketArgumentException extends IllegalArgumentException {
    public SocketArgumentException(String s) {
        super(s);
    }
}
