/*
 * Gathers battery, CPU, disk, memory, network and frame-rate metrics into a PerformanceSnapshot on
 * a 1000 ms schedule. onStart builds one collector on first use, starts the FPS and battery
 * monitors, which gather data in the background, and then hands the collector to startSampling;
 * onStop reverses these steps. CPU, disk and memory are read through VersionGuard, so they are
 * sampled live only below Android O and otherwise report their defaults. The other three sources
 * are read directly.
 */
package app.performance.monitor;

import android.content.Context;

import app.sdk.Monitor;

import com.cyrarix.sdk.monitors.performance.model.BatteryData;
import com.cyrarix.sdk.monitors.performance.model.CPUData;
import com.cyrarix.sdk.monitors.performance.model.DiskIOData;
import com.cyrarix.sdk.monitors.performance.model.MemoryInfo;
import com.cyrarix.sdk.monitors.performance.model.NetworkData;

import app.debug.sdk.core.polling.Collector;
import app.debug.sdk.monitors.performance.snapshot.PerformanceSnapshot;

import java.util.Map;

public final class PerformanceMonitor extends Monitor {

    private FpsMonitor fpsSource;
    private BatteryMonitor batteryMonitor;
    private CpuMonitor cpuMonitor;
    private DiskIoMonitor diskMonitor;
    private MemoryMonitor memoryMonitor;
    private NetworkMonitor networkMonitor;
    private SnapshotCollector collector;

    public PerformanceMonitor(Context context) {
        this(
                new FpsMonitor(),
                new BatteryMonitor(context),
                new CpuMonitor(),
                new DiskIoMonitor(),
                new MemoryMonitor(context),
                new NetworkMonitor()
        );
    }

    /**
     * Lets each source be supplied separately; the public constructor passes fresh instances.
     */
    PerformanceMonitor(FpsMonitor fpsSource, BatteryMonitor batteryMonitor,
                       CpuMonitor cpuMonitor, DiskIoMonitor diskMonitor,
                       MemoryMonitor memoryMonitor, NetworkMonitor networkMonitor) {
        this.fpsSource = fpsSource;
        this.batteryMonitor = batteryMonitor;
        this.cpuMonitor = cpuMonitor;
        this.diskMonitor = diskMonitor;
        this.memoryMonitor = memoryMonitor;
        this.networkMonitor = networkMonitor;
    }

    /**
     * Runs once per monitor instance from onStart, so later starts reuse the same collector and
     * the state its sources keep between samples.
     */
    private SnapshotCollector createCollector() {
        return new SnapshotCollector(
                new VersionGuard<>(cpuMonitor),
                new VersionGuard<>(diskMonitor),
                new VersionGuard<>(memoryMonitor),
                networkMonitor,
                fpsSource,
                batteryMonitor
        );
    }

    @Override
    public String getId() {
        return "performance";
    }

    @Override
    protected void start() {

    }

    @Override
    public void onStart() {
        if (collector == null) {
            collector = createCollector();
        }

        // Started before sampling is scheduled, so the battery slot is seeded by a direct read and
        // the frame callback is posted first.
        fpsSource.start();
        batteryMonitor.start();

        startSampling(PerformanceSnapshot.class, collector, 1000L);
    }

    @Override
    public void onStop() {
        // Sampling is stopped first, the reverse of the start order.
        stopSampling(PerformanceSnapshot.class);
        batteryMonitor.stop();
        fpsSource.stop();
    }

    private static final class SnapshotCollector implements Collector<PerformanceSnapshot> {

        private final VersionGuard<CPUData> cpuSource;
        private final VersionGuard<Map<String, DiskIOData>> diskSource;
        private final VersionGuard<MemoryInfo> memorySource;
        private final MetricSource<NetworkData> networkSource;
        private final MetricSource<Float> fpsValueSource;
        private final MetricSource<BatteryData> batterySource;

        private SnapshotCollector(VersionGuard<CPUData> cpuSource,
                                  VersionGuard<Map<String, DiskIOData>> diskSource,
                                  VersionGuard<MemoryInfo> memorySource,
                                  MetricSource<NetworkData> networkSource,
                                  MetricSource<Float> fpsValueSource,
                                  MetricSource<BatteryData> batterySource) {
            this.cpuSource = cpuSource;
            this.diskSource = diskSource;
            this.memorySource = memorySource;
            this.networkSource = networkSource;
            this.fpsValueSource = fpsValueSource;
            this.batterySource = batterySource;
        }

        @Override
        public PerformanceSnapshot collect() throws Exception {
            // Sources are read in argument order, and any exception from a source propagates so
            // that no snapshot is built. Each call also advances the stored previous samples of
            // the network source and, below Android O, of the CPU and disk sources.
            return new PerformanceSnapshot(
                    batterySource.sample(),
                    cpuSource.get(),
                    diskSource.get(),
                    memorySource.get(),
                    networkSource.sample(),
                    fpsValueSource.sample()
            );
        }
    }
}
