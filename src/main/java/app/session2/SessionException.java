/*
 * Wraps request serialization or response parsing failures with a message and cause.
 */
package app.session2;

public class SessionException extends Exception {
    public SessionException(String message, Throwable cause) {
        super(message, cause);
    }
}
