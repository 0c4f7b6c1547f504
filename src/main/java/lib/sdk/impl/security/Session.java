package lib.sdk.impl.security;

/**
 * Encrypts and decrypts packet bodies, per channel where the server gave a channel its own keys.
 */
public interface Session {

    /**
     * The result may be the very array passed in, as with PlainEncryptor.
     */
    byte[] encrypt(int channelId, byte[] data);

    byte[] encrypt(byte[] data);

    byte[] decrypt(int channelId, byte[] data);

    void handshake(int channelId, byte[] clientId, byte[] handshake);

    void sdkKey(int channelId, byte[] clientId, byte[] sdkKey);

    void disconnect(int channelId);
}
