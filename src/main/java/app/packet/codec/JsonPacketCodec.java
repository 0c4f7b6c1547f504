/*
 * Turns packet bodies into typed request messages and messages into packet bodies, using a Jackson
 * ObjectMapper backed by the MessagePack format rather than JSON text. Decoding reads an envelope
 * with a text request id and a payload, asks the RequestRegistry for the class that id maps to,
 * and binds the payload data to that class. Encoding writes only the message payload and sets
 * compression to 0, leaving compression and encryption to the codecs that wrap this one.
 */
package app.packet.codec;

import app.message.Payload;
import app.packet.Packet;
import app.packet.PacketException;
import app.util.Logger;
import com.cyrarix.sdk.core.message.Message;
import com.cyrarix.sdk.core.message.RequestRegistry;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import lombok.SneakyThrows;
import org.msgpack.jackson.dataformat.MessagePackFactory;

import java.io.IOException;

public class JsonPacketCodec implements PacketCodec {

    private final ObjectMapper mapper;
    private final RequestRegistry registry;

    /**
     * Default mapper settings: enums are written and read through toString, unknown properties are
     * ignored, and objects with no properties serialize without error.
     */
    public JsonPacketCodec(RequestRegistry registry) {
        this(new ObjectMapper(new MessagePackFactory())
                .configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, true)
                .configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true)
                .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false), registry);
    }

    public JsonPacketCodec(ObjectMapper mapper, RequestRegistry registry) {
        this.mapper = mapper;
        this.registry = registry;
    }

    private Message.Request parseMessage(int type, int channels, byte[] data) throws IOException {
        JsonNode root = mapper.readTree(data);
        // The root must hold id and payload. If either is missing, get returns null and the next
        // call throws, which decode then wraps.
        String requestId = root.get("id").textValue();
        int payloadId = root.get("payload").get("id").asInt();
        JsonNode payloadData = root.get("payload").get("data");

        // The request id picks the class that the payload data is bound to.
        Class<?> cls = registry.getRequestClass(requestId);
        Object command = mapper.treeToValue(payloadData, cls);

        return new Message.Request(requestId, type, channels, new Payload<>(
                payloadId, command
        ));
    }

    @Override
    public Message decode(Packet packet) throws PacketException {
        // Only types 20 to 29 are decoded. Anything else is rejected before parsing.
        if (packet.type / 10 != 2) {
            throw new PacketException("Unsupported packet type:" + packet.type);
        }

        try {
            // The first extra becomes the channel value passed into the request.
            return parseMessage(packet.type, packet.extras[0], packet.body);
        } catch (IOException | RuntimeException e) {
            throw new PacketException(e);
        }
    }

    /**
     * Lets PacketException propagate even though the method declares no checked exception.
     */
    @SneakyThrows
    @Override
    public Packet encode(Message message) {
        try {
            byte[] data = mapper.writeValueAsBytes(message.getPayload());
            // realSize is set to the serialized length, and the channel ids become the extras. The
            // compressing and cipher codecs rely on both later.
            return new Packet(message.getType(), data.length, (byte) 0, data, message.getChannelIds());
        } catch (JsonProcessingException e) {
            Logger.error(e);
            throw new PacketException(e);
        }
    }
}
