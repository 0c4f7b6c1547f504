/*
 * Checked exception for session failures, carrying only a message.
 */
package app.session;

public class SessionException extends Exception {
    public SessionException(String message) {
        super(message);
    }
}
