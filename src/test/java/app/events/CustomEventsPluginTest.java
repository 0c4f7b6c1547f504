package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.events.model.CustomEvent;
import app.sdk.Inspection;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomEventsPluginTest {

    @Test
    public void forwardsEventsOnlyWhileStarted() throws Exception {
        // Not try-with-resources, because the inspection is still polled after it is closed.
        Inspection inspection = Inspection.connected();
        try {
            EventListenerHolder.sendEvent(new Purchase("checkout"));
            JsonNode payload = inspection.event("custom-events.user-event").get("payload");
            assertEquals("purchase", payload.get("name").asText());
            assertEquals("checkout", payload.get("category").asText());
            assertEquals("EUR", payload.get("payload").get("currency").asText());
        } finally {
            inspection.close();
        }

        // Going to the background stops the session on the SDK's own thread: once an event is no
        // longer taken, none is.
        boolean ignored = false;
        // Up to 100 rounds of about 100 ms each, roughly ten seconds for the stop to take effect.
        for (int i = 0; i < 100 && !ignored; i++) {
            Purchase probe = new Purchase("probe");
            EventListenerHolder.sendEvent(probe);
            // An event counts as ignored when none of its getters ran.
            ignored = !probe.read;
            // Waits up to 100 ms between probes without matching any line.
            inspection.poll(line -> false, 100);
        }
        assertTrue("events are still taken after the app went to the background", ignored);
        Purchase late = new Purchase("late");
        EventListenerHolder.sendEvent(late);
        assertFalse(late.read);
    }

    /** Remembers whether the SDK read it. */
    private static final class Purchase implements CustomEvent {
        private final String category;
        /**
         * Volatile because the SDK reads the event on its own thread while the test checks the
         * flag.
         */
        volatile boolean read;

        Purchase(String category) {
            this.category = category;
        }

        @Override public Map<String, Object> getPayload() {
            read = true;
            return Collections.singletonMap("currency", "EUR");
        }

        @Override public String getCategory() {
            read = true;
            return category;
        }

        @Override public String getName() {
            read = true;
            return "purchase";
        }
    }
}
