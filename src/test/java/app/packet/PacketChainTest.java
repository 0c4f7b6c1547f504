package app.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.packet.codec.CipherPacketCodec;
import app.packet.codec.CompressingPacketCodec;
import app.packet.codec.JsonPacketCodec;
import app.packet.codec.PacketCodec;
import app.packet.compression.AssetDictionaryProvider;
import app.packet.compression.Compressor;
import app.packet.compression.Lz4Compressor;
import app.packet.compression.ZstdCompressor;
import app.sdk.internal.crypto.PlainEncryptor;

import com.cyrarix.sdk.core.message.Message;
import com.cyrarix.sdk.core.message.RequestRegistry;

import f.a.b.m.encryption.message.HandshakeRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PacketChainTest {

    /** A request as the server frames it: {id, payload: {id, data}}, on channel 7. */
    private static Message request(final Object data) {
        final Map<String, Object> payload = new HashMap<>();
        payload.put("id", 42);
        payload.put("data", data);
        final Map<String, Object> root = new HashMap<>();
        root.put("id", "encryption.ss-handshake");
        root.put("payload", payload);
        return new Message() {
            @Override public Object getPayload() { return root; }
            @Override public int[] getChannelIds() { return new int[]{7}; }
            @Override public int getType() { return 20; }
        };
    }

    @Test
    public void compressedRequestSurvivesTheChainAndTheSerializer() throws Exception {
        RequestRegistry registry = new RequestRegistry();
        registry.registerRequestType(HandshakeRequest.class);
        Compressor zstd = new ZstdCompressor(new AssetDictionaryProvider(RuntimeEnvironment.getApplication()));
        for (Compressor compressor : Arrays.asList(zstd, new Lz4Compressor())) {
            PacketCodec codec = new CipherPacketCodec(
                    new CompressingPacketCodec(new JsonPacketCodec(registry), compressor,
                            Arrays.asList(new Lz4Compressor(), zstd)),
                    new PlainEncryptor());
            byte[] handshake = new byte[600];
            Arrays.fill(handshake, (byte) 5);
            Map<String, Object> data = new HashMap<>();
            data.put("clientId", "client");
            data.put("handshake", handshake);

            Packet sent = codec.encode(request(data));
            assertEquals(compressor.type(), sent.compression);

            PacketSerializer serializer = new PacketSerializer();
            Message.Request received = (Message.Request) codec.decode(
                    serializer.deserialize(serializer.serialize(sent)));

            assertEquals("encryption.ss-handshake", received.requestId);
            assertEquals(7, received.channelId);
            assertEquals(42, received.payload.getId());
            HandshakeRequest request = (HandshakeRequest) received.payload.getData();
            assertEquals("client", request.clientId);
            assertArrayEquals(handshake, request.handshake);
        }
    }
}
