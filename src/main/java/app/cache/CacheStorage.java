/*
 * Contract for named byte storage whose clear, load and save report results to a Callback instead
 * of returning them.
 */
package app.cache;

public interface CacheStorage {
    interface Callback<T> {
        void onSuccess(T t);

        void onFailure(CacheException e);
    }

    void clearAll(Callback<Void> callback);

    void load(String name, Callback<byte[]> callback);

    void save(String name, byte[] data, Callback<String> callback);
}
