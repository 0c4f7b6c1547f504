package app.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import app.sdk.Inspection;

import com.fasterxml.jackson.databind.JsonNode;

import f.a.b.n.a.stream.StreamPumper;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogsFeatureTest {

    @Test
    public void sendsAppAndLogcatLinesAndRunsItsCommands() throws Exception {
        // The logcat stand-in follows this file; it must be set before the SDK starts logcat.
        ShadowLog.stream = new PrintStream(new FileOutputStream("target/logcat.txt", true), true);
        try (Inspection inspection = Inspection.connected()) {
            LogFacade.log(Log.ERROR, "Facade", "upload failed", new IllegalStateException("boom"));
            // A long wait, since this is the first log after connecting.
            JsonNode user = logEvent(inspection, "Facade", 20000);
            assertNotNull("no app log arrived", user);
            assertEquals("USER", user.get("sourceType").asText());
            assertEquals("ERROR", user.get("level").asText());
            assertEquals("Facade", user.get("tag").asText());
            assertTrue(user.get("message").asText(), user.get("message").asText()
                    .startsWith("upload failed\njava.lang.IllegalStateException: boom"));

            // logcat is tailed from its start on, so the line is written until one comes back.
            JsonNode system = null;
            for (int i = 0; i < 40 && system == null; i++) {
                // Written again each round, so one line lands after logcat has begun reading.
                Log.i("SomeTag", "cache warmed in 12 ms");
                system = logEvent(inspection, "SomeTag", 500);
            }
            assertNotNull("no logcat line arrived", system);
            assertEquals("SYSTEM", system.get("sourceType").asText());
            assertEquals("INFO", system.get("level").asText());
            assertEquals("cache warmed in 12 ms", system.get("message").asText());
            // Robolectric runs in this JVM, so logcat lines carry its process id.
            assertEquals(ProcessHandle.current().pid(), system.get("processId").asLong());

            JsonNode sent = inspection.answer("commands.execute",
                    "{\"category\":\"DevConsole\",\"name\":\"Send test log\",\"arguments\":{\"message\":\"hi\"}}");
            assertTrue(sent.toString(), sent.get("success").asBoolean());

            // Validation answers on the first line its own logcat reads.
            int id = inspection.server.request("commands.execute",
                    "{\"category\":\"DevConsole\",\"name\":\"Validate logcat access\",\"arguments\":{}}");
            JsonNode validated = null;
            for (int i = 0; i < 40 && validated == null; i++) {
                Log.i("Probe", "validate");
                // The answer is matched to this command by its request id.
                validated = inspection.poll(l -> l.has("answer") && l.get("answer").get("requestId").asInt() == id, 500);
            }
            assertNotNull("logcat validation did not answer", validated);
            assertTrue(validated.toString(), validated.get("answer").get("success").asBoolean());
            assertEquals("Log event received", validated.get("answer").get("data").get("response").asText());
        }
    }

    @Test
    public void aStoppedPumperPassesOnNoFurtherLines() throws Exception {
        // cat echoes each line of its input, so the test decides when output appears.
        Process cat = new ProcessBuilder("cat").start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        StreamPumper pumper = new StreamPumper();
        pumper.start(cat, new StreamPumper.LineListener() {
            @Override public void onLine(String line) { lines.add(line); }
            @Override public void onError(Throwable error) { }
        });
        cat.getOutputStream().write("before\n".getBytes());
        cat.getOutputStream().flush();
        // A first line arriving proves the pumper was running before stop.
        assertEquals("before", lines.poll(5, TimeUnit.SECONDS));
        pumper.stop();
        cat.getOutputStream().write("after\n".getBytes());
        // Closing cat's input ends it, so waitFor returns.
        cat.getOutputStream().close();
        cat.waitFor();
        // Nothing within 1 s means the line written after stop was not passed on.
        assertNull(lines.poll(1, TimeUnit.SECONDS));
    }

    private static JsonNode logEvent(Inspection inspection, String tag, long millis) {
        JsonNode line = inspection.poll(l -> l.has("event") && l.get("event").get("id").asText().equals("logs.log")
                && l.get("event").get("payload").path("tag").asText().equals(tag), millis);
        return line == null ? null : line.get("event").get("payload");
    }
}
