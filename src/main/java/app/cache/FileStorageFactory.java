/*
 * Creates a FileStorage for each requested cache name, all sharing one Context; each storage gets
 * its own directory and worker thread.
 */
package app.cache;

import android.content.Context;

public final class FileStorageFactory implements StorageFactory {
    private final Context context;

    public FileStorageFactory(Context context) {
        this.context = context;
    }

    @Override
    public CacheStorage createStorage(String cacheName) {
        return new FileStorage(context, cacheName);
    }
}
