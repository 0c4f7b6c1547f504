package app.filesystem.index;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Builds a file index on a file store, which supplies every entry's metadata.
 */
public class FileIndexFactory {
    public static FileIndex create(FileStore fileStore) {
        return new StoreFileIndex(fileStore);
    }

    private static final class StoreFileIndex implements FileIndex {
        private final FileStore fileStore;

        private StoreFileIndex(FileStore fileStore) {
            this.fileStore = fileStore;
        }

        @Override
        public FileEntry entry(File file) {
            return new FileEntry(fileStore.info(file));
        }

        /**
         * Children come in the platform's order. A file or an unreadable directory (null listing)
         * lists as empty.
         */
        @Override
        public List<FileEntry> list(File directory) {
            // A fresh list on each call; callers may change it.
            List<FileEntry> result = new LinkedList<>();
            // listFiles gives null for a file, a missing path or an I/O error.
            File[] files = directory.listFiles();
            if (files == null) return result;

            // Each child is read through the store on its own, so a directory of n children costs
            // n store reads.
            for (File file : files) result.add(entry(file));
            return result;
        }
    }
}
