package app.filesystem.handler;

import app.session.SessionException;

import java.io.File;

/**
 * Shared preconditions raising SessionException with a message for the client.
 */
class FileChecks {
    static void assertNotExists(File target) throws SessionException {
        if (target.exists()) {
            throw new SessionException("The file is already exist: " + target.getAbsolutePath());
        }
    }

    static void assertExists(File target) throws SessionException {
        if (!target.exists()) {
            throw new SessionException("File does not exist: " + target.getAbsolutePath());
        }
    }

    /**
     * The limit applies exactly above 40 × 1024 × 1024 = 41943040 bytes; a file of exactly that
     * size is allowed.
     */
    static void assertDownloadable(File target) throws SessionException {
        if (target.isDirectory()) {
            throw new SessionException("You're trying to download the folder");
        }
        // 40 MiB download limit
        if (target.length() > 41943040L) {
            throw new SessionException("You're trying to download a too large file");
        }
    }
}
