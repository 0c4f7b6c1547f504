/*
 * Loads the Zstandard dictionary from the bundled asset Dictionary.zst and returns its bytes. If
 * the asset cannot be opened or read, it throws an unchecked DictionaryException instead.
 */
package app.packet.compression;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetDictionaryProvider implements DictionaryProvider {

    private final Context context;

    public AssetDictionaryProvider(Context context) {
        this.context = context;
    }

    private byte[] readAsset(Context context, String name) throws IOException {
        InputStream input = null;

        try {
            input = context.getAssets().open(name);

            byte[] buffer = new byte[input.available()];
            //noinspection ResultOfMethodCallIgnored
            input.read(buffer);
            return buffer;
        } finally {
            // The stream is closed whether reading succeeds or fails, and an error while closing
            // propagates as an IOException.
            if (input != null) {
                input.close();
            }
        }
    }

    @Override
    public byte[] loadDictionary() {
        try {
            return readAsset(context, "Dictionary.zst");
        } catch (IOException e) {
            // Wrapping the error keeps the interface method free of checked exceptions.
            throw new DictionaryException(e);
        }
    }
}
