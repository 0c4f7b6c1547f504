package app.filesystem.index;

import app.filesystem.model.FileInfo;

import java.io.File;

/**
 * Takes the metadata straight from java.io.File; the path is the absolute one, and a missing file
 * reads as size 0 and last modified 0.
 */
public class FileStoreImpl implements FileStore {
    @Override
    public FileInfo info(File file) {
        // Every call reads the file system again; nothing is kept between calls.
        return new FileInfo(file.getName(), file.getAbsolutePath(), file.length(), file.isDirectory(), file.lastModified());
    }
}
