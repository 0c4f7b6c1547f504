package app.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.http.timing.HttpTimings;
import app.sdk.Inspection;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpPluginTest {

    /**
     * The body size at which the plugin caches a body instead of sending it: 200 * 1024 = 204800
     * bytes. The cases below probe LIMIT - 1 and LIMIT, so this must match the plugin's threshold.
     */
    private static final int LIMIT = 200 * 1024;

    @Test
    public void reportsTrafficCachesLargeBodiesAndDropsMediaBodies() throws Exception {
        // try-with-resources closes the inspection even when an assertion fails.
        try (Inspection inspection = Inspection.connected()) {
            // "okhttp" is the tracker name that comes back in each response event.
            Channel channel = HttpChannels.channelFor("okhttp");

            // Just under the limit: sent inline.
            byte[] small = filled(LIMIT - 1, 's');
            channel.sendRequest(request("1", small));
            JsonNode sent = requestEvent(inspection, "1");
            assertFalse(sent.get("large_body").asBoolean());
            assertEquals("https://example.org/upload", sent.get("request").get("url").asText());
            assertEquals("POST", sent.get("request").get("method").asText());
            assertArrayEquals(small, sent.get("request").get("body").binaryValue());

            channel.sendResponse(response("1", "text/plain", "ok".getBytes()));
            JsonNode received = responseEvent(inspection, "1");
            assertEquals("okhttp", received.get("tracker").asText());
            assertFalse(received.get("large_body").asBoolean());
            assertEquals(200, received.get("response").get("code").asInt());
            assertArrayEquals("ok".getBytes(), received.get("response").get("body").binaryValue());

            // At the limit: cached, flagged, sent without the body and served by http.get-body,
            // request and response bodies of one uid apart.
            byte[] largeRequest = filled(LIMIT, 'q');
            // One byte longer than the request body, so the two cached bodies of uid 2 differ and
            // a lookup that mixed them up would fail.
            byte[] largeResponse = filled(LIMIT + 1, 'r');
            channel.sendRequest(request("2", largeRequest));
            sent = requestEvent(inspection, "2");
            assertTrue(sent.get("large_body").asBoolean());
            // A flagged request still carries a body field, but it is empty; the flagged response
            // below has no body field at all.
            assertEquals(0, sent.get("request").get("body").binaryValue().length);
            channel.sendResponse(response("2", "application/octet-stream", largeResponse));
            received = responseEvent(inspection, "2");
            assertTrue(received.get("large_body").asBoolean());
            assertFalse(received.get("response").has("body"));

            // httpType picks which of the uid's two cached bodies is returned.
            JsonNode body = inspection.answer("http.get-body", "{\"requestUid\":\"2\",\"httpType\":\"request\"}");
            assertTrue(body.toString(), body.get("success").asBoolean());
            assertArrayEquals(largeRequest, body.get("data").get("bytes").binaryValue());
            body = inspection.answer("http.get-body", "{\"requestUid\":\"2\",\"httpType\":\"response\"}");
            assertTrue(body.toString(), body.get("success").asBoolean());
            assertArrayEquals(largeResponse, body.get("data").get("bytes").binaryValue());

            // uid 1 was sent inline, so nothing was cached for it and the lookup must fail.
            JsonNode missing = inspection.answer("http.get-body", "{\"requestUid\":\"1\",\"httpType\":\"request\"}");
            assertFalse(missing.get("success").asBoolean());
            assertTrue(missing.get("error").asText(), missing.get("error").asText().contains("doesn't exist"));

            // A media body is dropped before the size rule, so even a large one is neither sent
            // nor cached.
            channel.sendRequest(request("3", null));
            // Read only so that the next wait is for the response of uid 3.
            requestEvent(inspection, "3");
            // Exactly LIMIT bytes, which would be cached if the content type were not media.
            channel.sendResponse(response("3", "image/png", filled(LIMIT, 'i')));
            received = responseEvent(inspection, "3");
            assertFalse(received.get("large_body").asBoolean());
            assertFalse(received.get("response").has("body"));
            // The headers still go out although the body was dropped.
            assertEquals("image/png", received.get("response").get("headers").get("Content-Type").asText());
        }
    }

    @Test
    public void builtMessagesKeepTheirHeadersAndTakeZeroTimesAndMissingPhases() throws Exception {
        Map<String, String> accept = Collections.singletonMap("Accept", "text/plain");
        HttpRequest.HttpRequestBuilder requestBuilder = request("4", null).toBuilder();
        HttpRequest request = requestBuilder.build();
        // Headers added to the builder after build() must not reach the message already built.
        requestBuilder.addHeaders(accept);
        assertTrue(request.getHeaders().isEmpty());
        // Same for a builder made from an existing message with toBuilder.
        request.toBuilder().addHeaders(accept);
        assertTrue(request.getHeaders().isEmpty());

        HttpResponse.HttpResponseBuilder responseBuilder = new HttpResponse.HttpResponseBuilder()
                .setRequestUid("4").setTookMs(0L);
        HttpResponse response = responseBuilder.build();
        responseBuilder.addHeaders(accept);
        assertTrue(response.getHeaders().isEmpty());
        // A derived builder starts from the response's fields and yields a new message with the
        // headers, while the original stays empty.
        assertEquals(accept, response.toBuilder().addHeaders(accept).build().getHeaders());
        assertEquals(0L, (long) response.getTookMs());

        // A plain request has no secure handshake.
        String json = "{\"connectDuration\":5,\"domainLookupDuration\":1,\"requestDuration\":2,\"responseDuration\":3}";
        // The JSON has no secure-handshake duration; reading it must still succeed with that phase
        // missing.
        ObjectMapper mapper = new ObjectMapper();
        HttpTimings timings = mapper.readValue(json, HttpTimings.class);
        // Two readings of the same JSON must be equal and hash alike, so a set holding both has
        // one element.
        assertEquals(timings, mapper.readValue(json, HttpTimings.class));
        assertEquals(1, new HashSet<>(Arrays.asList(timings, mapper.readValue(json, HttpTimings.class))).size());
    }

    private static HttpRequest request(String uid, byte[] body) {
        return new HttpRequest.HttpRequestBuilder()
                .setUid(uid)
                .setUrl("https://example.org/upload")
                .setMethod("POST", body)
                .build();
    }

    private static HttpResponse response(String uid, String contentType, byte[] body) {
        return new HttpResponse.HttpResponseBuilder()
                .setRequestUid(uid)
                .setCode(200)
                .addHeaders(Collections.singletonMap("Content-Type", contentType))
                .setBody(body)
                .build();
    }

    /**
     * Matches on both event id and uid, so an event for another uid is never taken for this one.
     */
    private static JsonNode requestEvent(Inspection inspection, String uid) {
        return inspection.next(line -> line.has("event")
                && line.get("event").get("id").asText().equals("http.http-request")
                && line.get("event").get("payload").get("request").get("uid").asText().equals(uid))
                .get("event").get("payload");
    }

    private static JsonNode responseEvent(Inspection inspection, String uid) {
        return inspection.next(line -> line.has("event")
                && line.get("event").get("id").asText().equals("http.http-response")
                && line.get("event").get("payload").get("response").get("requestUid").asText().equals(uid))
                .get("event").get("payload");
    }

    /**
     * Each char is cast to its low byte; the letters used here are ASCII, so each byte equals the
     * letter.
     */
    private static byte[] filled(int size, char value) {
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }
}
