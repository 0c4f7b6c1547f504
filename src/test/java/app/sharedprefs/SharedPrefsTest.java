package app.sharedprefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import app.sdk.Inspection;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Set by each test before ask is used.
     */
    private Inspection inspection;

    private JsonNode ask(String request, String data) throws Exception {
        // Single quotes become double quotes, so no test value may hold an apostrophe.
        return inspection.answer("shared-prefs." + request, data.replace('\'', '"'));
    }

    private static JsonNode data(JsonNode answer) {
        // The whole answer is the failure message, so a refusal shows its error.
        assertTrue(answer.toString(), answer.get("success").asBoolean());
        return answer.get("data");
    }

    private static void assertError(String expected, JsonNode answer) {
        assertFalse(answer.toString(), answer.get("success").asBoolean());
        assertEquals(expected, answer.get("error").asText());
    }

    /** The file's preferences as {key: {data, type}}, from a list of files, or null if it is not listed. */
    private static JsonNode values(JsonNode files, String fileName) {
        // Turns a file's preference list into {key: value}. A repeated key keeps its last value.
        for (JsonNode file : files) {
            if (fileName.equals(file.get("fileName").asText())) {
                ObjectNode result = JSON.createObjectNode();
                for (JsonNode preference : file.get("preferences")) {
                    result.set(preference.get("key").asText(), preference.get("value"));
                }
                return result;
            }
        }
        return null;
    }

    /** The app's own preferences file, made before the SDK starts. */
    private static SharedPreferences settings() {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
        // commit writes synchronously, so the file exists before the SDK starts and is in its
        // first list.
        assertTrue(settings.edit().putString("name", "Ann").putInt("count", 3).commit());
        return settings;
    }

    @Test
    public void readsWritesEachTypeAndDeletesValuesAndFiles() throws Exception {
        SharedPreferences settings = settings();
        try (Inspection connected = Inspection.connected()) {
            inspection = connected;
            JsonNode expected = JSON.readTree(
                    "{\"name\":{\"data\":\"Ann\",\"type\":\"string\"},\"count\":{\"data\":3,\"type\":\"integer\"}}");

            assertEquals(expected, values(data(ask("get-files", "{}")).get("files"), "settings"));
            JsonNode content = data(ask("get-content", "{'fileName':'settings'}"));
            // get-content gives one file in the same shape as an entry of get-files.
            assertEquals(expected, values(JSON.createArrayNode().add(content), "settings"));
            assertError("Shared preferences with name nothing was not found", ask("get-content", "{'fileName':'nothing'}"));
            // get-value gives the same {data, type} shape as the file lists.
            assertEquals(expected.get("count"), data(ask("get-value", "{'fileName':'settings','key':'count'}")).get("value"));
            assertError("Preference does not contain missing key", ask("get-value", "{'fileName':'settings','key':'missing'}"));

            // Each type is written as the type named, and read back as the same.
            Object[][] cases = {
                    {"{'data':true,'type':'boolean'}", true},
                    {"{'data':7,'type':'integer'}", 7},
                    {"{'data':'text','type':'string'}", "text"},
                    {"{'data':1.5,'type':'float'}", 1.5f},
                    {"{'data':5,'type':'long'}", 5L},
                    {"{'data':9000000000,'type':'long'}", 9000000000L},
                    {"{'data':['a','b'],'type':'string-set'}", new HashSet<>(Arrays.asList("a", "b"))},
            };
            for (int i = 0; i < cases.length; i++) {
                String key = "key" + i;
                JsonNode value = JSON.readTree(((String) cases[i][0]).replace('\'', '"'));
                JsonNode set = data(ask("set-value", "{'fileName':'settings','key':'" + key + "','value':" + cases[i][0] + "}"));
                // set-value answers with the value as it was sent.
                assertEquals(value, set.get("value"));
                // Read through the app's own instance, so the SDK's write must show there too.
                assertEquals(cases[i][1], settings.getAll().get(key));
                assertEquals(value, data(ask("get-value", "{'fileName':'settings','key':'" + key + "'}")).get("value"));
            }

            data(ask("delete-value", "{'fileName':'settings','key':'count'}"));
            assertFalse(settings.contains("count"));
            // Deleting a key that is already gone is refused.
            assertError("No preference with given key", ask("delete-value", "{'fileName':'settings','key':'count'}"));

            // clean-file empties the file but keeps it: it is still listed, with no preferences,
            // and its xml still exists.
            assertEquals("settings", data(ask("clean-file", "{'fileName':'settings'}")).get("fileName").asText());
            assertTrue(settings.getAll().isEmpty());
            assertEquals(JSON.createObjectNode(), values(data(ask("get-files", "{}")).get("files"), "settings"));

            // The standard place of the preferences file under the app's data directory.
            File xml = new File(inspection.app.getDataDir(), "shared_prefs/settings.xml");
            assertTrue(xml.exists());
            data(ask("delete-file", "{'fileName':'settings'}"));
            assertFalse(xml.exists());
        }
    }

    @Test
    public void sendsTheFilesAtStartAndEveryChangeTheAppMakes() throws Exception {
        SharedPreferences settings = settings();
        try (Inspection connected = Inspection.connected()) {
            inspection = connected;
            JsonNode atStart = inspection.event("shared-prefs.content-updated").get("payload").get("files");
            assertEquals("Ann", values(atStart, "settings").get("name").get("data").asText());
            // At start, the event and get-files give the same list.
            assertEquals(atStart, data(ask("get-files", "{}")).get("files"));

            // apply writes asynchronously; the event is awaited, not read at once.
            settings.edit().putString("name", "Bob").apply();
            JsonNode update = inspection.event("shared-prefs.update-value").get("payload");
            // Compared as strings, so the field order of the payload matters.
            assertEquals("{\"fileName\":\"settings\",\"key\":\"name\",\"value\":{\"data\":\"Bob\",\"type\":\"string\"}}",
                    update.toString());
            settings.edit().remove("count").apply();
            assertEquals("{\"fileName\":\"settings\",\"key\":\"count\"}",
                    inspection.event("shared-prefs.remove-value").get("payload").toString());

            // A file the app makes later is announced with the whole list, and then watched too.
            SharedPreferences later = inspection.app.getSharedPreferences("later", 0);
            assertTrue(later.edit().putBoolean("on", true).commit());
            // Skips content-updated events sent before the new file was listed.
            JsonNode files = inspection.next(line -> line.has("event")
                    && "shared-prefs.content-updated".equals(line.get("event").get("id").asText())
                    && values(line.get("event").get("payload").get("files"), "later") != null)
                    .get("event").get("payload").get("files");
            assertEquals("{\"on\":{\"data\":true,\"type\":\"boolean\"}}", values(files, "later").toString());
            // The value 12 must still be reported as long, not integer.
            later.edit().putLong("at", 12L).apply();
            assertEquals("{\"fileName\":\"later\",\"key\":\"at\",\"value\":{\"data\":12,\"type\":\"long\"}}",
                    inspection.event("shared-prefs.update-value").get("payload").toString());
        }
    }
}
