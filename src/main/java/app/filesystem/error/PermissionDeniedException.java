package app.filesystem.error;

import app.session.SessionException;

/**
 * The message is built from the operation label, e.g. "Read permission is not granted".
 */
public class PermissionDeniedException extends SessionException {
    public PermissionDeniedException(String permissionName) {
        super(permissionName + " permission is not granted");
    }
}
