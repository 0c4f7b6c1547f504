/*
 * Builds Zstandard compression and decompression dictionaries from a provider's bytes. Each call
 * loads the dictionary again, and the compression dictionary uses level 3.
 */
package app.packet.compression;

import com.github.luben.zstd.ZstdDictCompress;
import com.github.luben.zstd.ZstdDictDecompress;

public final class ZstdDictionaryFactory {
    private final DictionaryProvider source;

    public ZstdDictionaryFactory(DictionaryProvider source) {
        this.source = source;
    }

    public ZstdDictCompress compressDictionary() {
        byte[] dictionaryBuffer = source.loadDictionary();
        return new ZstdDictCompress(dictionaryBuffer, 3);
    }

    public ZstdDictDecompress decompressDictionary() {
        byte[] dictionaryBuffer = source.loadDictionary();
        return new ZstdDictDecompress(dictionaryBuffer);
    }
}
