package app.performance.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Process;

import app.sdk.Inspection;

import com.fasterxml.jackson.databind.JsonNode;

import f.a.b.n.a.stream.FileLines;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The shadow replaces TrafficStats, so the SDK's per-app byte counters come from UidTraffic's
 * fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PerformanceMonitorTest.UidTraffic.class)
public class PerformanceMonitorTest {

    @Test
    public void snapshotsCarryTheBatteryBroadcastAndTheAppsTraffic() throws Exception {
        // Sent before the SDK starts: a sticky broadcast is handed to receivers that register
        // later, so the first snapshot already holds it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery(45, 60, BatteryManager.BATTERY_STATUS_CHARGING, 312));
        // Set before the start so the first snapshot reads these counts as the totals.
        UidTraffic.tx = 1000;
        UidTraffic.rx = 2000;
        try (Inspection in = Inspection.connected()) {
            // The state at start: 45 of 60 is 75 %, charging, 31.2 degrees.
            JsonNode first = in.event("performance.snapshot").get("payload");
            assertEquals(75, first.get("battery").get("level").asDouble(), 0.001);
            assertTrue(first.get("battery").get("charging").asBoolean());
            assertEquals(31.2, first.get("battery").get("temperature").asDouble(), 0.001);
            assertEquals(1000, first.get("network").get("txBytes").asLong());
            assertEquals(2000, first.get("network").get("rxBytes").asLong());

            // Uploading 30000 bytes gives an upload rate and no download rate.
            UidTraffic.tx = 31000;
            // Snapshots taken before the new count was read are skipped. The rise of 30000 bytes
            // over a nonzero interval gives a positive rate.
            JsonNode sent = payloadWhere(in, "network", "txBytes", 31000);
            assertTrue(sent.get("network").get("txBytesPerSecond").asLong() > 0);
            // rx stays at 2000, so its rate must be exactly 0.
            assertEquals(0, sent.get("network").get("rxBytesPerSecond").asLong());
            assertEquals(2000, sent.get("network").get("rxBytes").asLong());

            // A later battery broadcast reaches the next snapshots.
            in.app.sendStickyBroadcast(battery(10, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 250));
            // Waits for level 10 (10 of 100). The 250 tenths sent become 25.0 degrees.
            JsonNode later = payloadWhere(in, "battery", "level", 10).get("battery");
            assertFalse(later.get("charging").asBoolean());
            assertEquals(25, later.get("temperature").asDouble(), 0.001);
        }
    }

    @Test
    public void diskStatsLinesWithDiscardAndFlushFieldsAreRead() throws Exception {
        // Called through reflection. setAccessible lets the call run whatever the method's access.
        Method parse = DiskIoMonitor.class.getDeclaredMethod("parseDiskStats", FileLines.Lines.class);
        parse.setAccessible(true);
        DiskIoMonitor monitor = new DiskIoMonitor();
        File stats = File.createTempFile("diskstats", null);
        stats.deleteOnExit();
        Map<?, ?> rates = null;
        // Parsed twice, with sectors rising from 100 to 300, so the second parse has an earlier
        // reading of each disk. Only the second map is checked.
        for (int sectors : new int[]{100, 300}) {
            // sda as kernel 5.5 writes it (20 fields), sdb as kernel 4.18 does (18 fields).
            Files.write(stats.toPath(), String.format("   8       0 sda 1 0 %1$d 0 1 0 %1$d 0 0 0 0 0 0 0 0 0 0%n"
                    + "   8      16 sdb 1 0 %1$d 0 1 0 %1$d 0 0 0 0 0 0 0 0%n", sectors).getBytes());
            rates = (Map<?, ?>) parse.invoke(monitor, new FileLines(stats.getPath()).read());
        }
        // One entry per disk: the 20-field line and the 18-field line are both read.
        assertEquals(2, rates.size());
    }

    /**
     * path() gives a missing node whose asDouble is 0 when the field is absent, so earlier
     * snapshots just fail to match.
     */
    private static JsonNode payloadWhere(Inspection in, String part, String field, double value) {
        return in.next(line -> line.has("event") && "performance.snapshot".equals(line.get("event").get("id").asText())
                && line.get("event").get("payload").get(part).path(field).asDouble() == value).get("event").get("payload");
    }

    /**
     * The temperature is in tenths of a degree, as BatteryManager reports it.
     */
    private static Intent battery(int level, int scale, int status, int tenthsOfDegree) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree);
    }

    /** Robolectric reports no per-app traffic; this gives the app's uid byte counters. */
    @Implements(TrafficStats.class)
    public static class UidTraffic extends ShadowTrafficStats {
        /**
         * volatile: the SDK's threads read these while the test thread writes them.
         */
        static volatile long tx;
        static volatile long rx;

        @Implementation
        protected static long getUidTxBytes(int uid) {
            // Any other uid gets UNSUPPORTED (-1), as for a uid with no counters.
            return uid == Process.myUid() ? tx : TrafficStats.UNSUPPORTED;
        }

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return uid == Process.myUid() ? rx : TrafficStats.UNSUPPORTED;
        }
    }
}
