package app.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import app.sdk.Inspection;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentFeatureTest {

    @Test
    public void environmentInfoIsSentAtStartAndOnRequest() throws Exception {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        // Only NFC and GPS are turned on, so Bluetooth and network location must read false below.
        shadowOf(packages).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(packages).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        try (Inspection in = Inspection.connected()) {
            JsonNode atStart = in.event("environment.env-info-updated").get("payload").get("info");
            assertEquals("app.sdk", atStart.get("manifest_info").get("package").asText());
            // Robolectric runs at API 35 here, which the osVersion check below names
            // VANILLA_ICE_CREAM.
            assertEquals("35", atStart.get("general_info").get("apiLevel").asText());

            JsonNode answer = in.answer("environment.get-env-info", "{}");
            assertTrue(answer.get("success").asBoolean());
            JsonNode info = answer.get("data");

            // Manifest: the app's package and manifest values; the SDK's own activity is left out.
            JsonNode manifest = info.get("manifest_info");
            assertEquals(in.app.getPackageName(), manifest.get("package").asText());
            // These must match the manifest the test app is built with.
            assertEquals("21", manifest.get("minSdk").asText());
            assertEquals(34, manifest.get("targetSdk").asInt());
            assertTrue(manifest.get("permissions").toString().contains("\"android.permission.ACCESS_FINE_LOCATION\""));
            assertTrue(manifest.get("activities").toString().contains("\"android.app.Activity\""));
            assertFalse(manifest.get("activities").toString().contains("PermissionActivity"));

            // Hardware: each feature flag under its own name, the screen in px and dp.
            JsonNode sensors = info.get("hardware_info").get("sensorsInfo");
            assertTrue(sensors.get("hasNFC").asBoolean());
            assertTrue(sensors.get("hasGps").asBoolean());
            assertFalse(sensors.get("hasBluetooth").asBoolean());
            assertFalse(sensors.get("hasNetworkLoc").asBoolean());
            JsonNode screen = info.get("hardware_info").get("screenInfo");
            DisplayMetrics metrics = in.app.getResources().getDisplayMetrics();
            assertEquals(metrics.densityDpi, screen.get("density").asInt());
            assertEquals(metrics.widthPixels, screen.get("width").asInt());
            assertEquals(metrics.heightPixels, screen.get("height").asInt());
            // widthDpi truncates: 1080 px at density 2.625 is 411.43, reported as 411.
            assertEquals((int) (metrics.widthPixels / metrics.density), screen.get("widthDpi").asInt());
            // Diagonal in inches from pixels over dpi on each axis, e.g. 3 by 4 inches gives 5;
            // the 0.01 allows for float rounding.
            assertEquals(Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi),
                    screen.get("diagInches").asDouble(), 0.01);

            // General: this device and OS.
            JsonNode general = info.get("general_info");
            assertEquals(Build.MANUFACTURER, general.get("manufacturer").asText());
            assertEquals(Build.MODEL, general.get("model").asText());
            assertEquals(TimeZone.getDefault().getID(), general.get("timeZone").asText());
            // Expects the form "Android <codename> (<release>)".
            assertEquals("Android VANILLA_ICE_CREAM (" + Build.VERSION.RELEASE + ")", general.get("osVersion").asText());

            // SSL: the TLS defaults, and algorithm lists holding only their family.
            JsonNode ssl = info.get("ssl_info");
            assertTrue(ssl.get("sslCipherInfo").get("protocolsDefault").toString().contains("\"TLSv1.2\""));
            assertTrue(ssl.get("sslAlgorithms").size() > 0);
            assertOnly("AES", ssl.get("cryptoAlgorithmsAes"));
            assertOnly("EC", ssl.get("cryptoAlgorithmsEc"));
        }
    }

    /** Every "type/algorithm/class" entry of every provider names the family in its algorithm. */
    private static void assertOnly(String family, JsonNode byProvider) {
        // An empty map would pass the loop below, so at least one provider is required first.
        assertTrue(byProvider.size() > 0);
        for (Iterator<Map.Entry<String, JsonNode>> it = byProvider.fields(); it.hasNext(); ) {
            for (JsonNode service : it.next().getValue()) {
                String entry = service.asText();
                // Takes the text between the first and last slash: "Cipher/AES/SomeClass" gives
                // "AES", and slashes inside the algorithm are kept.
                String algorithm = entry.substring(entry.indexOf('/') + 1, entry.lastIndexOf('/'));
                // Upper-casing lets a lower-case name such as "ec" still match its family.
                assertTrue(entry, algorithm.toUpperCase().contains(family));
            }
        }
    }
}
