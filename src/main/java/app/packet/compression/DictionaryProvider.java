/*
 * Source of raw dictionary bytes. Failures are reported through the nested unchecked
 * DictionaryException.
 */
package app.packet.compression;

public interface DictionaryProvider {
    byte[] loadDictionary();

    public static class DictionaryException extends RuntimeException {
        public DictionaryException(Exception e) {
            super(e);
        }
    }
}
