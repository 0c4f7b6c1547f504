package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.events.db.EventsDbHelper;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void startsASessionConnectsAndAnswers() throws Exception {
        try (Inspection inspection = Inspection.connected()) {
            JsonNode answer = inspection.answer("encryption.ss-handshake", "{\"clientId\":\"c\"}");
            assertTrue(answer.get("success").asBoolean());
        }
    }

    @Test
    public void anUnknownTokenDisablesTheSession() throws Exception {
        try (Inspection inspection = Inspection.withWrongToken()) {
            assertEquals("APP_NOT_FOUND", inspection.lineWith("sessionStart").get("error").asText());
            // The activity coming to the foreground may start the session once more; then it stays
            // disabled and does not try again.
            inspection.poll(line -> false, 1500);
            assertNull(inspection.poll(line -> line.has("sessionStart"), 3000));
        }
    }

    @Test
    public void batchesMadeOfflineAreStoredAndSentOnceConnected() throws Exception {
        try (Inspection inspection = Inspection.offline()) {
            EventsDbHelper stored = new EventsDbHelper(inspection.app);
            long until = System.currentTimeMillis() + 10000;
            while (stored.countEvents() == 0 && System.currentTimeMillis() < until) {
                inspection.poll(line -> false, 100);
            }
            assertTrue(stored.countEvents() > 0);

            inspection.goOnline();
            inspection.event("environment.env-info-updated");
            assertEquals(0, stored.countEvents());
        }
    }
}
