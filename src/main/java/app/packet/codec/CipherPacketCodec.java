/*
 * Wraps another codec. On the way out it encrypts bodies after the delegate encodes a message, and
 * on the way in it decrypts them before the delegate decodes one, using a shared Session.
 */
package app.packet.codec;

import app.packet.Packet;
import app.packet.PacketException;
import lib.sdk.impl.security.Session;
import com.cyrarix.sdk.core.message.Message;
import lombok.SneakyThrows;

public final class CipherPacketCodec implements PacketCodec {
    private final PacketCodec delegate;
    private final Session cipher;

    public CipherPacketCodec(PacketCodec delegate, Session cipher) {
        this.delegate = delegate;
        this.cipher = cipher;
    }

    /**
     * Lombok lets the PacketException below and any checked exception from decryption propagate,
     * even though this method declares none.
     */
    @SneakyThrows
    @Override
    public Message decode(Packet packet) {
        // Only types 20 to 29 pass. Integer division gives, for example, 21 / 10 == 2 and 30 / 10
        // == 3.
        if (packet.type / 10 != 2) {
            throw new PacketException("SDK-D does not support decryption");
        }

        switch (packet.type) {
            case 21:
                // Type 21 bodies reach the delegate as received, without decryption.
                return delegate.decode(packet);
            default:
                // Other accepted types are decrypted by passing the first extra, which
                // JsonPacketCodec reads as the channel value, to the session.
                return delegate.decode(packet.withBody(cipher.decrypt(packet.extras[0], packet.body)));
        }
    }

    @Override
    public Packet encode(Message data) throws PacketException {
        Packet packet = delegate.encode(data);

        switch (data.getType()) {
            case 30:
                // Type 30 is encrypted with the first channel id. Type 31 is sent unencrypted, and
                // every other type uses the session's single-argument encrypt.
                return packet.withBody(cipher.encrypt(data.getChannelIds()[0], packet.body));
            case 31:
                return packet;
            default:
                return packet.withBody(cipher.encrypt(packet.body));
        }
    }
}
