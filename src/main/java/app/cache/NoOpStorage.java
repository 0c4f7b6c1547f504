/*
 * CacheStorage whose methods do nothing: no data is kept and no callback is ever invoked.
 */
package app.cache;

public class NoOpStorage implements CacheStorage {
    @Override
    public void clearAll(Callback<Void> callback) {

    }

    @Override
    public void load(String name, Callback<byte[]> callback) {

    }

    @Override
    public void save(String name, byte[] data, Callback<String> callback) {

    }
}
