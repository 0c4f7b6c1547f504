package app.sdk.internal.crypto;

import lib.sdk.impl.security.Session;

/**
 * No encryption: bodies pass unchanged. It holds no keys, so it can serve no handshake or sdk key.
 */
public final class PlainEncryptor implements Session {

    /**
     * The channel id is ignored: every channel gets back the very array passed in, not a copy.
     */
    @Override
    public byte[] encrypt(int channelId, byte[] data) {
        return data;
    }

    @Override
    public byte[] encrypt(byte[] data) {
        return data;
    }

    @Override
    public byte[] decrypt(int channelId, byte[] data) {
        return data;
    }

    @Override
    public void handshake(int channelId, byte[] clientId, byte[] handshake) {
        // Key setup fails at once with an exception, so a caller that needs keys cannot go on
        // unencrypted.
        throw new UnsupportedOperationException("Encryption is not enabled");
    }

    @Override
    public void sdkKey(int channelId, byte[] clientId, byte[] sdkKey) {
        throw new UnsupportedOperationException("Encryption is not enabled");
    }

    @Override
    public void disconnect(int channelId) {
    }
}
