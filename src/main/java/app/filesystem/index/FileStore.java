package app.filesystem.index;

import app.filesystem.model.FileInfo;

import java.io.File;

/**
 * Reads the metadata of one file from the file system.
 */
public interface FileStore {
    /**
     * Called once per entry, including once for each child in a listing.
     */
    FileInfo info(File file);
}
