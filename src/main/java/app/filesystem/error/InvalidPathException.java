package app.filesystem.error;

import app.session.SessionException;

/**
 * Reported to the session when a path lies outside every root.
 */
public class InvalidPathException extends SessionException {
    public InvalidPathException(String path) {
        super("Provided path is not valid: " + path);
    }
}
