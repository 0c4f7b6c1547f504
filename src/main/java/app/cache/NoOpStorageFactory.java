/*
 * Ignores the cache name and returns a new NoOpStorage on every call.
 */
package app.cache;

public class NoOpStorageFactory implements StorageFactory {
    @Override
    public CacheStorage createStorage(String cacheName) {
        return new NoOpStorage();
    }
}
