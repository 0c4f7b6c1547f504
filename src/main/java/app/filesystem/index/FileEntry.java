package app.filesystem.index;

import app.filesystem.model.FileInfo;

/**
 * One file of the index. Entries are immutable: the with- methods return changed copies.
 */
public final class FileEntry {
    private final FileInfo info;

    /**
     * Package-private: entries are made only by the index and by the copies below.
     */
    FileEntry(FileInfo info) {
        this.info = info;
    }

    public FileInfo toInfo() {
        return info;
    }

    /**
     * Null is allowed and withholds the size, which then goes out as JSON null.
     */
    public FileEntry withSize(Long size) {
        return new FileEntry(new FileInfo(info.name, info.path, size, info.isDirectory, info.lastModified));
    }

    /**
     * The same file listed under the given name, as a child of a listing that names it itself;
     * the path stays the file's own.
     */
    public FileEntry child(String name) {
        return new FileEntry(new FileInfo(name, info.path, info.size, info.isDirectory, info.lastModified));
    }
}
