/*
 * Checked exception for cache failures, built from a message or a wrapped cause.
 */
package app.cache;

public final class CacheException extends Exception {
    public CacheException(String message) {
        super(message);
    }

    public CacheException(Throwable e) {
        super(e);
    }
}
