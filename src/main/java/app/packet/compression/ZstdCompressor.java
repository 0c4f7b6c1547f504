/*
 * Zstandard compressor for code 2 that compresses and decompresses with a shared dictionary. The
 * compression and decompression dictionaries are each built on first use, from separate dictionary
 * loads, and are then kept for the compressor's lifetime.
 */
package app.packet.compression;

import com.github.luben.zstd.Zstd;
import com.github.luben.zstd.ZstdDictCompress;
import com.github.luben.zstd.ZstdDictDecompress;

public class ZstdCompressor implements Compressor {

    private final ZstdDictionaryFactory dictionaryFactory;
    /**
     * Stays null until the first compress call.
     */
    private ZstdDictCompress compressDict;
    private ZstdDictDecompress decompressDict;

    public ZstdCompressor(DictionaryProvider dictionaryProvider) {
        this.dictionaryFactory = new ZstdDictionaryFactory(dictionaryProvider);
    }

    @Override
    public byte type() {
        return 2;
    }

    @Override
    public boolean supports(byte type) {
        return type == 2;
    }

    @Override
    public byte[] compress(byte[] data) {
        if (compressDict == null) {
            compressDict = dictionaryFactory.compressDictionary();
        }

        return Zstd.compress(data, compressDict);
    }

    @Override
    public byte[] decompress(byte[] data, long originalSize) {
        // Checked before the cast to int that sets the output size.
        if (originalSize < 0 || originalSize > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Invalid decompressed size: " + originalSize);
        }

        if (decompressDict == null) {
            decompressDict = dictionaryFactory.decompressDictionary();
        }

        // The int size tells Zstd how large an output buffer to allocate.
        return Zstd.decompress(data, decompressDict, (int) originalSize);
    }
}
