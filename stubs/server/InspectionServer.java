package server;

import app.packet.Packet;
import app.packet.PacketSerializer;
import app.packet.compression.Compressor;
import app.packet.compression.DictionaryProvider;
import app.packet.compression.Lz4Compressor;
import app.packet.compression.ZstdCompressor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

import org.msgpack.jackson.dataformat.MessagePackFactory;

/**
 * Stand-in for the remote inspection server, which can't be had here: it starts sessions for one
 * token, takes the SDK's WebSocket, sends the requests typed on standard input as
 * "<request type> <json data>" and prints every packet it receives as one JSON line. A start whose
 * processId is the token of a session it gave continues that session with a new connection token.
 * Run: InspectionServer <port> <token>; it listens on 127.0.0.1.
 */
public final class InspectionServer {

    private final String token;
    private final PrintStream out;
    private final MockWebServer web = new MockWebServer();
    private final ObjectMapper json = new ObjectMapper();
    private final ObjectMapper msgpack = new ObjectMapper(new MessagePackFactory());
    private final PacketSerializer serializer = new PacketSerializer();
    private final Compressor lz4 = new Lz4Compressor();
    private final Compressor zstd = new ZstdCompressor(new DictionaryProvider() {
        @Override
        public byte[] loadDictionary() {
            try {
                return Files.readAllBytes(Paths.get("src/main/assets/Dictionary.zst"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    });
    private final AtomicInteger sessions = new AtomicInteger();
    private final AtomicInteger connections = new AtomicInteger();
    /** Session id by the session token this server gave. */
    private final Map<String, Integer> sessionsByToken = new ConcurrentHashMap<>();
    private final AtomicInteger requests = new AtomicInteger();
    private volatile String connectionToken;
    private volatile WebSocket socket;

    public InspectionServer(String token, PrintStream out) {
        this.token = token;
        this.out = out;
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if ("PUT".equals(request.getMethod()) && path.endsWith("/sessions/start")) {
                    return startSession(request.getBody().readUtf8());
                }
                if (connectionToken != null && path.equals("/create?connectionToken=" + connectionToken)) {
                    return new MockResponse().withWebSocketUpgrade(listener);
                }
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    public static void main(String[] args) throws Exception {
        InspectionServer server = new InspectionServer(args[1], System.out);
        server.start(Integer.parseInt(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            int space = line.indexOf(' ');
            try {
                server.request(space < 0 ? line : line.substring(0, space), space < 0 ? "{}" : line.substring(space + 1));
            } catch (IOException | IllegalStateException e) {
                server.print(server.json.createObjectNode().put("error", String.valueOf(e)));
            }
        }
        // Without standard input the server goes on serving until it is stopped.
        Thread.currentThread().join();
    }

    public void start(int port) throws IOException {
        web.start(InetAddress.getByName("127.0.0.1"), port);
        print(json.createObjectNode().put("listening", web.url("/").toString()));
    }

    public void shutdown() throws IOException {
        web.shutdown();
    }

    /**
     * Sends one request to the SDK and returns its id, which the SDK's answer carries.
     */
    public int request(String type, String data) throws IOException {
        WebSocket current = socket;
        if (current == null) {
            throw new IllegalStateException("no SDK is connected");
        }
        int id = requests.incrementAndGet();
        ObjectNode message = json.createObjectNode().put("id", type);
        message.putObject("payload").put("id", id).set("data", json.readTree(data));
        byte[] body = msgpack.writeValueAsBytes(message);
        current.send(ByteString.of(serializer.serialize(new Packet(20, body.length, (byte) 0, body, new int[]{1}))));
        print(json.createObjectNode().set("request", message));
        return id;
    }

    private MockResponse startSession(String body) {
        ObjectNode line = json.createObjectNode();
        try {
            line.set("sessionStart", json.readTree(body));
        } catch (IOException e) {
            line.put("sessionStart", body);
        }
        if (!token.equals(line.path("sessionStart").path("token").asText())) {
            print(line.put("error", "APP_NOT_FOUND"));
            return new MockResponse().setResponseCode(404).setBody("{\"errorType\":\"APP_NOT_FOUND\"}");
        }
        // A start whose processId is a token this server gave continues that session, so the
        // SDK keeps the event batches it stored for it.
        Integer known = sessionsByToken.get(line.path("sessionStart").path("processId").asText());
        int session = known != null ? known : sessions.incrementAndGet();
        sessionsByToken.put("session-" + session, session);
        connectionToken = "connection-" + connections.incrementAndGet();
        ObjectNode config = json.createObjectNode()
                .put("sessionId", session)
                .put("token", "session-" + session)
                .put("baseUrl", "http://127.0.0.1:" + web.getPort())
                .put("connectionToken", connectionToken);
        print(line.set("session", config));
        return new MockResponse().setBody(config.toString());
    }

    private final WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            print(json.createObjectNode().put("socket", "connected"));
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            try {
                printPacket(serializer.deserialize(bytes.toByteArray()));
            } catch (RuntimeException | IOException e) {
                print(json.createObjectNode().put("error", "undecodable packet: " + e));
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            print(json.createObjectNode().put("socket", "closed"));
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            print(json.createObjectNode().put("socket", "failed: " + t));
        }
    };

    private void printPacket(Packet packet) throws IOException {
        byte[] body = packet.compression == 0 ? packet.body
                : (packet.compression == lz4.type() ? lz4 : zstd).decompress(packet.body, packet.realSize);
        JsonNode message = msgpack.readTree(body);
        if (packet.type == 50) {
            for (JsonNode sequence : message) {
                for (JsonNode event : sequence) {
                    print(json.createObjectNode().put("batch", packet.extras[0]).set("event", event));
                }
            }
        } else if (packet.type / 10 == 3) {
            print(json.createObjectNode().set("answer", message));
        } else {
            print(json.createObjectNode().put("type", packet.type).set("packet", message));
        }
    }

    private synchronized void print(JsonNode line) {
        out.println(line.toString());
        out.flush();
    }
}
