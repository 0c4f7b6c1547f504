/*
 * Creates a CacheStorage for a given cache name; implementations choose what backs it.
 */
package app.cache;

public interface StorageFactory {
    CacheStorage createStorage(String cacheName);
}
