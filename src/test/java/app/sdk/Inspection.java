package app.sdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import app.commands.CommandRegistry;
import app.sdk.util.config.SdkConfig;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import server.InspectionServer;

/**
 * Starts the SDK as an app does, against the stand-in server on 127.0.0.1, with one activity in the
 * foreground, and reads back what the server receives, decoded.
 */
public final class Inspection implements Closeable {

    private static final ObjectMapper JSON = new ObjectMapper();

    public final InspectionServer server;
    public final CommandRegistry commands;
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Lines the server printed, each decoded as JSON, in the order printed.
     */
    private final BlockingQueue<JsonNode> lines = new LinkedBlockingQueue<>();
    private final ActivityController<Activity> activity;

    private final int port;

    private Inspection(String sdkToken, boolean online) throws IOException {
        // Frames come as the looper's clock advances, not at once (the FPS monitor asks for each next one).
        ShadowChoreographer.setPaused(true);
        // Auto-flush, so each printed line reaches the sink at once instead of waiting in the
        // stream.
        server = new InspectionServer("token", new PrintStream(new LineSink(), true));
        // Port 0 picks a free port. The socket is closed again and the server binds the port only
        // in goOnline, so until then nothing listens there.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        if (online) {
            goOnline();
        }
        // A first activity is slow to make; made once before the start, the app's own activity then
        // comes up before the SDK would take the app for one in the background.
        Robolectric.buildActivity(Activity.class).setup().destroy();
        // The SDK is pointed at the chosen port, whether or not the server is listening yet.
        commands = Sdk.start(app, new SdkConfig(sdkToken, "test-app", "http://127.0.0.1:" + port + "/", false));
        // Started after the SDK, so the SDK sees this activity come to the foreground.
        activity = Robolectric.buildActivity(Activity.class).setup();
    }

    /** Started and connected: the session was started and the socket is open. */
    public static Inspection connected() throws IOException {
        Inspection inspection = new Inspection("token", true);
        // Returns only after a line with "socket" has arrived.
        inspection.lineWith("socket");
        return inspection;
    }

    /** Started with a token the server does not know. */
    public static Inspection withWrongToken() throws IOException {
        // Does not wait; the test reads the refusal itself.
        return new Inspection("wrong", true);
    }

    /** Started while the server is not up yet; goOnline starts it. */
    public static Inspection offline() throws IOException {
        return new Inspection("token", false);
    }

    public void goOnline() throws IOException {
        server.start(port);
    }

    /** Sends a request as the server does and returns the SDK's answer {requestId, success, data, error}. */
    public JsonNode answer(String type, String data) throws IOException {
        int id = server.request(type, data);
        // Matched by request id, so answers to other requests are read past and dropped.
        return next(line -> line.has("answer") && line.get("answer").get("requestId").asInt() == id).get("answer");
    }

    /** The next event with this id, e.g. "custom-events.user-event"; its payload is under "payload". */
    public JsonNode event(String id) {
        return next(line -> line.has("event") && id.equals(line.get("event").get("id").asText())).get("event");
    }

    public JsonNode lineWith(String field) {
        return next(line -> line.has(field));
    }

    /** Waits up to 20 s for a matching line, running the main looper meanwhile. */
    public JsonNode next(Predicate<JsonNode> matcher) {
        JsonNode found = poll(matcher, 20000);
        assertNotNull("no matching line from the server", found);
        return found;
    }

    /** The first matching line within the time, or null. Lines read past are dropped. */
    public JsonNode poll(Predicate<JsonNode> matcher, long millis) {
        // The time limit is wall-clock time. The looper's clock moves only by the idleFor calls.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each round runs main-looper work due within the next 50 ms of looper time, so
            // delayed SDK tasks and frames happen while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                JsonNode line = lines.poll(50, TimeUnit.MILLISECONDS);
                if (line != null && matcher.test(line)) {
                    return line;
                }
            } catch (InterruptedException e) {
                // Keeps the interrupt flag. The null makes next fail its assert.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
    }

    /** Sends the app to the background, which stops the SDK's session. */
    @Override
    public void close() throws IOException {
        // Sent to the background before the server shuts down, so the session stops while the
        // server can still receive.
        activity.pause().stop();
        server.shutdown();
    }

    private final class LineSink extends OutputStream {
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        /**
         * Synchronized because the server may print from more than one thread.
         */
        @Override
        public synchronized void write(int b) throws IOException {
            if (b != '\n') {
                line.write(b);
                return;
            }
            // The whole line is decoded at once, so multi-byte UTF-8 characters are never split. A
            // line that is not JSON throws here.
            lines.add(JSON.readTree(line.toString(StandardCharsets.UTF_8.name())));
            line.reset();
        }
    }
}
