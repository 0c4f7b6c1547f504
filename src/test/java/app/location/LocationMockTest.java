package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;

import app.sdk.Inspection;

import com.fasterxml.jackson.databind.JsonNode;

import device.TestProviders;

import location.request.EnableMockRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestProviders.class)
public class LocationMockTest {

    /**
     * Vertical and horizontal accuracy differ (3 and 5), so assertMocked catches them being
     * swapped.
     */
    private static final String MOCK = "{\"latitude\":52.5,\"longitude\":13.25,\"altitude\":34,"
            + "\"verticalAccuracy\":3,\"horizontalAccuracy\":5,\"timestamp\":\"2024-03-01 09:30:00 +0000\","
            + "\"speed\":1.5,\"course\":90,\"mockID\":\"m1\"}";

    @Test
    public void enableMockServesTheMockedFixUntilMockingStops() throws Exception {
        try (Inspection in = Inspection.connected()) {
            // With fine location granted, update-location fails only for lack of a fix, not for
            // lack of permission.
            shadowOf(in.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            assertEquals("Doesn't have last location", updateLocation(in).get("error").asText());

            JsonNode enabled = in.answer("location-monitor.enable-mock", MOCK);
            assertTrue(enabled.toString(), enabled.get("success").asBoolean() && enabled.get("data").get("success").asBoolean());
            // Enabling the mock both emits a location-updated event and makes update-location
            // return the same fix.
            assertMocked(in.event("location.location-updated").get("payload"));
            assertMocked(updateLocation(in).get("data"));

            assertTrue(in.answer("location-monitor.stop-mocking", "{}").get("data").get("success").asBoolean());
            // After stop-mocking, the mocked fix is no longer served.
            assertEquals("Doesn't have last location", updateLocation(in).get("error").asText());

            // Not the selected mock location app: the request fails, the developer settings
            // dialog opens, and no mock is installed.
            AppOpsManager ops = (AppOpsManager) in.app.getSystemService(Context.APP_OPS_SERVICE);
            // MODE_ERRORED on the mock location op marks this app as not the selected mock
            // location app.
            shadowOf(ops).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), in.app.getPackageName(),
                    AppOpsManager.MODE_ERRORED);
            assertFalse(in.answer("location-monitor.enable-mock", MOCK).get("success").asBoolean());
            Intent started = null;
            // The dialog opens asynchronously; up to 40 polls of 50 ms each give it about 2 s.
            for (int i = 0; i < 40 && started == null; i++) {
                in.poll(line -> false, 50);
                started = shadowOf(in.app).getNextStartedActivity();
            }
            assertNotNull("no settings dialog opened", started);
            assertEquals("ACTION_SHOW_SETTINGS", started.getStringExtra("KEY_ACTIVITY_ACTION"));
            assertEquals("Doesn't have last location", updateLocation(in).get("error").asText());
        }
    }

    @Test
    public void aMockTimeInTheTwelveOClockHourIsKept() {
        EnableMockRequest request = new EnableMockRequest();
        request.timestamp = "2024-03-01 12:30:00 +0000";
        // The expected time keeps the hour as 12 rather than reading it as 0.
        assertEquals(1709296200000L, request.toLocation(LocationManager.GPS_PROVIDER).getTime());
    }

    private static JsonNode updateLocation(Inspection in) throws Exception {
        return in.answer("location-monitor.update-location", "{}");
    }

    /**
     * A fix holds the measured values under "location", with mockID and the mock flag beside it.
     */
    private static void assertMocked(JsonNode fix) {
        JsonNode measured = fix.get("location");
        assertEquals(52.5, measured.get("coordinate").get("latitude").asDouble(), 0);
        assertEquals(13.25, measured.get("coordinate").get("longitude").asDouble(), 0);
        assertEquals(34, measured.get("altitude").asDouble(), 0);
        assertEquals(5, measured.get("horizontalAccuracy").asDouble(), 0);
        assertEquals(3, measured.get("verticalAccuracy").asDouble(), 0);
        assertEquals(1.5, measured.get("speed").asDouble(), 0);
        assertEquals(90, measured.get("course").asDouble(), 0);
        assertEquals("m1", fix.get("mockID").asText());
        assertTrue(fix.get("mock").asBoolean());
    }
}
