package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

    @Test
    public void routesRequestsToTheirHandlers() throws Exception {
        try (Inspection inspection = Inspection.connected()) {
            // A type with no handler gets no answer at all; none may arrive within 2 s.
            inspection.server.request("nobody.handles-this", "{}");
            assertNull(inspection.poll(line -> line.has("answer"), 2000));

            // A request without a handshake field is answered with an empty handshake, not
            // refused.
            JsonNode empty = inspection.answer("encryption.ss-handshake", "{\"clientId\":\"c\"}");
            assertTrue(empty.get("success").asBoolean());
            assertEquals(0, empty.get("data").get("handshake").binaryValue().length);

            // Without encryption no key is held, so a real handshake is refused.
            JsonNode refused = inspection.answer("encryption.ss-handshake", "{\"clientId\":\"c\",\"handshake\":\"AQID\"}");
            assertFalse(refused.get("success").asBoolean());
            assertEquals("Encryption is not enabled", refused.get("error").asText());
        }
    }
}
