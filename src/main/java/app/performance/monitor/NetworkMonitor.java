/*
 * Reports this app's network traffic from the TrafficStats counters for its UID. Each sample()
 * captures cumulative sent and received bytes with a timestamp. From the second call on, it
 * divides the change since the previous capture by the elapsed seconds.
 */
package app.performance.monitor;

import android.net.TrafficStats;
import android.os.Process;

import com.cyrarix.sdk.monitors.performance.model.NetworkData;

public class NetworkMonitor implements MetricSource<NetworkData> {

    private TrafficSnapshot previousSample;

    @Override
    public NetworkData sample() {
        TrafficSnapshot snapshot = TrafficSnapshot.capture();
        long txBytesPerSecond = 0;
        long rxBytesPerSecond = 0;
        // The first call has no earlier capture, so both rates are 0, while the totals are still
        // reported.
        if (previousSample != null) {
            float intervalInSec = (snapshot.timestamp - previousSample.timestamp) / 1000.0f;
            // For example, 10000 more bytes over 2 s give 10000 / 2 = 5000 bytes per second.
            txBytesPerSecond = (long) ((snapshot.txBytes - previousSample.txBytes) / intervalInSec);
            rxBytesPerSecond = (long) ((snapshot.rxBytes - previousSample.rxBytes) / intervalInSec);
        }

        // Replaced on every call, so each rate covers only the time since the previous sample().
        previousSample = snapshot;

        return new NetworkData(
                txBytesPerSecond,
                rxBytesPerSecond,
                snapshot.txBytes,
                snapshot.rxBytes
        );
    }

    @Override
    public NetworkData defaultValue() {
        return new NetworkData();
    }

    private static final class TrafficSnapshot {
        private final long txBytes;
        private final long rxBytes;
        private final long timestamp;

        private TrafficSnapshot(long txBytes, long rxBytes, long timestamp) {
            this.txBytes = txBytes;
            this.rxBytes = rxBytes;
            this.timestamp = timestamp;
        }

        private static TrafficSnapshot capture() {
            return new TrafficSnapshot(
                    TrafficStats.getUidTxBytes(Process.myUid()),
                    TrafficStats.getUidRxBytes(Process.myUid()),
                    System.currentTimeMillis()
            );
        }
    }
}
