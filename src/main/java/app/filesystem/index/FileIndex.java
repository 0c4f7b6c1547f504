package app.filesystem.index;

import java.io.File;
import java.util.List;

/**
 * Gives index entries for a file and for the contents of a directory.
 */
public interface FileIndex {
    FileEntry entry(File file);

    /**
     * In the store-backed index, a plain file or an unreadable directory gives an empty list,
     * never null.
     */
    List<FileEntry> list(File directory);
}
