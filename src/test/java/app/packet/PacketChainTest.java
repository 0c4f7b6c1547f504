package app.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.packet.codec.CipherPacketCodec;
import app.packet.codec.CompressingPacketCodec;
import app.packet.codec.JsonPacketCodec;
import app.packet.codec.PacketCodec;
import app.packet.compression.AssetDictionaryProvider;
import app.packet.compression.Compressor;
import app.packet.compression.Lz4Compressor;
import app.packet.compression.ZstdCompressor;
import app.message.Response;
import app.sdk.internal.crypto.PlainEncryptor;

import com.cyrarix.sdk.core.message.Message;
import com.cyrarix.sdk.core.message.RequestRegistry;

import f.a.b.m.encryption.message.HandshakeRequest;

import lib.sdk.impl.security.Session;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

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
            // Type 20 is the request type the cipher codec decrypts with the channel's key.
            @Override public int getType() { return 20; }
        };
    }

    /** Flips the bits of every byte with the channel's key; the channel-less key is 0x55. */
    private static final Session XOR = new Session() {
        private byte[] xor(byte[] data, int key) {
            byte[] result = data.clone();
            for (int i = 0; i < result.length; i++) {
                // XOR keeps only the key's low 8 bits; channel 7 uses 0x07. Applying it twice
                // restores the data, so encrypt and decrypt are the same operation.
                result[i] ^= key;
            }
            return result;
        }

        @Override public byte[] encrypt(int channelId, byte[] data) { return xor(data, channelId); }
        @Override public byte[] encrypt(byte[] data) { return xor(data, 0x55); }
        @Override public byte[] decrypt(int channelId, byte[] data) { return xor(data, channelId); }
        @Override public void handshake(int channelId, byte[] clientId, byte[] handshake) { }
        @Override public void sdkKey(int channelId, byte[] clientId, byte[] sdkKey) { }
        @Override public void disconnect(int channelId) { }
    };

    @Test
    public void cipherIsAppliedByPacketType() throws Exception {
        RequestRegistry registry = new RequestRegistry();
        // Registering HandshakeRequest lets the codec turn the request's data into that class.
        registry.registerRequestType(HandshakeRequest.class);
        JsonPacketCodec plain = new JsonPacketCodec(registry);
        PacketCodec codec = new CipherPacketCodec(plain, XOR);
        Map<String, Object> data = new HashMap<>();
        data.put("clientId", "client");

        // Requests: type 20 is decrypted with the key of its channel, type 21 comes in plain.
        Packet request = plain.encode(request(data));
        // Encrypted with the key of channel 7, the request's channel.
        Packet encrypted = request.withBody(XOR.encrypt(7, request.body));
        assertEquals("client", ((HandshakeRequest) ((Message.Request) codec.decode(encrypted)).payload.getData()).clientId);
        // The same body under type 21 must be decoded without decryption.
        Packet clear = new Packet(21, request.realSize, request.compression, request.body, request.extras);
        assertEquals("client", ((HandshakeRequest) ((Message.Request) codec.decode(clear)).payload.getData()).clientId);
        try {
            // Type 10 is not a request type, so decoding it must throw.
            codec.decode(new Packet(10, 0, (byte) 0, request.body, request.extras));
            fail("only requests are decoded");
        } catch (PacketException expected) {
        }

        // Answers: type 30 is encrypted for its channel, type 31 goes out plain, anything else
        // (an event batch) with the channel-less key.
        Message answer = new Message.ResponseMessage("x.response", 30, 9, new Response(1, true, "data", null));
        // An answer on channel 9 is encrypted with key 9.
        assertArrayEquals(XOR.encrypt(9, plain.encode(answer).body), codec.encode(answer).body);
        Message clearAnswer = new Message.ResponseMessage("x.response", 31, 9, new Response(1, true, "data", null));
        assertArrayEquals(plain.encode(clearAnswer).body, codec.encode(clearAnswer).body);
        Message batch = new Message.EventBatch(1, Collections.<Message.Event>emptyList());
        // An event batch has no channel, so it uses the channel-less key.
        assertArrayEquals(XOR.encrypt(plain.encode(batch).body), codec.encode(batch).body);
    }

    @Test
    public void compressedRequestSurvivesTheChainAndTheSerializer() throws Exception {
        RequestRegistry registry = new RequestRegistry();
        registry.registerRequestType(HandshakeRequest.class);
        Compressor zstd = new ZstdCompressor(new AssetDictionaryProvider(RuntimeEnvironment.getApplication()));
        // Each compressor takes a turn as sender while both are offered for decoding, so the
        // packet's compression byte must select the right one.
        for (Compressor compressor : Arrays.asList(zstd, new Lz4Compressor())) {
            PacketCodec codec = new CipherPacketCodec(
                    new CompressingPacketCodec(new JsonPacketCodec(registry), compressor,
                            Arrays.asList(new Lz4Compressor(), zstd)),
                    new PlainEncryptor());
            // 600 identical bytes compress well, so the codec is expected to compress (checked
            // below).
            byte[] handshake = new byte[600];
            Arrays.fill(handshake, (byte) 5);
            Map<String, Object> data = new HashMap<>();
            data.put("clientId", "client");
            data.put("handshake", handshake);

            Packet sent = codec.encode(request(data));
            assertEquals(compressor.type(), sent.compression);

            PacketSerializer serializer = new PacketSerializer();
            // The serializer round trip checks that the fields the codec needs, such as the
            // compression type, survive framing.
            Message.Request received = (Message.Request) codec.decode(
                    serializer.deserialize(serializer.serialize(sent)));

            assertEquals("encryption.ss-handshake", received.requestId);
            assertEquals(7, received.channelId);
            assertEquals(42, received.payload.getId());
            HandshakeRequest request = (HandshakeRequest) received.payload.getData();
            assertEquals("client", request.clientId);
            // The byte array must come back intact through the JSON encoding.
            assertArrayEquals(handshake, request.handshake);
        }
    }

    @Test
    public void lz4CompressesOnTwoThreadsAtOnce() throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(2);
        Future<?>[] runs = new Future<?>[2];
        for (int t = 0; t < runs.length; t++) {
            // The data differs per thread (multiplier 3 or 4, mod 251), so crossed outputs would
            // not match.
            final byte[] data = new byte[3000];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (i * (t + 3) % 251);
            }
            runs[t] = threads.submit(new Callable<Void>() {
                @Override public Void call() {
                    // Each thread has its own instance, so a failure points to state shared
                    // between instances.
                    Lz4Compressor lz4 = new Lz4Compressor();
                    // 20000 rounds per thread make overlapping calls likely.
                    for (int i = 0; i < 20000; i++) {
                        assertArrayEquals(data, lz4.decompress(lz4.compress(data), data.length));
                    }
                    return null;
                }
            });
        }
        for (Future<?> run : runs) {
            // get() rethrows a failed assertion from a thread as an ExecutionException, which
            // fails the test.
            run.get();
        }
        threads.shutdown();
    }
}
