/*
 * Computes per-core and app CPU usage from /proc/stat and this process's /proc/<pid>/stat. Each
 * sample() reads both files, turns them into tick counts and compares them with the snapshot
 * stored by the previous call, then replaces that snapshot. Usage is therefore a percentage over
 * the time between two calls, and the first call returns zeros because no snapshot exists yet.
 */
package app.performance.monitor;

import android.os.Process;

import com.cyrarix.sdk.monitors.performance.model.CPUData;

import app.util.MathUtils;
import f.a.b.n.a.stream.FileLines;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

final class CpuMonitor implements MetricSource<CPUData> {

    /**
     * Matches "cpu" followed by exactly one digit and whitespace, so the aggregate "cpu" line is
     * skipped and only per-core lines count.
     */
    private static final Pattern cpuLinePattern = Pattern.compile("^cpu\\d\\s.*");

    private final FileLines systemStatFile = new FileLines("/proc/stat");
    private final FileLines processStatFile = new FileLines(String.format(Locale.US, "/proc/%d/stat", Process.myPid()));
    /**
     * Only touched inside the synchronized computeCpuData; null until the first sample.
     */
    private CpuSnapshot previousSnapshot;

    /**
     * @param work  busy time, in clock ticks
     * @param total total time over the same interval, in clock ticks
     */
    private static float toPercent(long work, long total) {
        // For example, work 50 and total 200 give 5000 / 200 = 25.
        return MathUtils.clamp((float) (work * 100) / total);
    }

    private synchronized CPUData computeCpuData(FileLines.Lines systemLines, FileLines.Lines processLines) {
        // One entry per matching core line, in file order; entries are paired with the previous
        // snapshot by position.
        CpuSample[] cpuSamples = parseCpuSamples(systemLines);
        float[] cpuUsages = new float[cpuSamples.length];
        long appJiffies = totalJiffies(processLines);
        float appCpuUsage = 0f;
        if (previousSnapshot != null) {
            long totalTime = 0;
            for (int i = 0, len = cpuSamples.length; i < len; i++) {
                CpuSample sample = cpuSamples[i];
                // A core absent from the previous snapshot keeps usage 0 and adds nothing to the
                // total.
                if (previousSnapshot.cpuSamples.length > i) {
                    CpuSample previousSample = previousSnapshot.cpuSamples[i];
                    if (previousSample != null) {
                        long workPerInterval = (sample.busyTime - previousSample.busyTime);
                        long cpuIntervalTicks = sample.totalTime - previousSample.totalTime;
                        // Values are clock ticks; the summed ticks of all cores
                        // form the denominator for app usage.
                        totalTime += cpuIntervalTicks;
                        cpuUsages[i] = toPercent(workPerInterval, cpuIntervalTicks);
                    }
                }
            }

            // "appJiffies" holds the app's previous total ticks, so this is the app's ticks over
            // the interval.
            long appIntervalTicks = appJiffies - previousSnapshot.appJiffies;
            // App ticks are divided by the summed ticks of all cores, so this is a share of the
            // whole machine. For example, four cores each advancing 100 ticks give 400, and 40 app
            // ticks give 10.
            appCpuUsage = toPercent(appIntervalTicks, totalTime);
        }
        previousSnapshot = new CpuSnapshot(cpuSamples, appJiffies);
        return new CPUData(cpuSamples.length, cpuUsages, appCpuUsage, 0f);
    }

    private static long totalJiffies(FileLines.Lines lines) {
        String processStatsLog = lines.getLines().get(0);
        String[] procTimeBuckets = processStatsLog.split("[ ]+", 18);
        // Zero-based tokens 13 to 16 are the utime, stime, cutime and cstime fields of the proc
        // stat format, so the app total includes the times of waited-for children.
        return Long.parseLong(procTimeBuckets[13])
                + Long.parseLong(procTimeBuckets[14])
                + Long.parseLong(procTimeBuckets[15])
                + Long.parseLong(procTimeBuckets[16]);
    }

    private static CpuSample[] parseCpuSamples(FileLines.Lines lines) {
        List<CpuSample> samples = new ArrayList<>();
        for (String line : lines.getLines()) {
            if (cpuLinePattern.matcher(line).matches()) {
                String[] tokens = line.split("[ ]+", 9);
                // Tokens 1 to 3 are user, nice and system ticks; tokens 4 to 7 add idle, iowait,
                // irq and softirq to form the total.
                long busyTime = Long.parseLong(tokens[1]) + Long.parseLong(tokens[2]) + Long.parseLong(tokens[3]);
                long totalTime = busyTime + Long.parseLong(tokens[4]) + Long.parseLong(tokens[5])
                        + Long.parseLong(tokens[6]) + Long.parseLong(tokens[7]);
                samples.add(new CpuSample(busyTime, totalTime));
            }
        }
        return samples.toArray(new CpuSample[samples.size()]);
    }

    @Override
    public CPUData sample() throws IOException {
        return computeCpuData(systemStatFile.read(), processStatFile.read());
    }

    @Override
    public CPUData defaultValue() {
        return new CPUData();
    }

    private static final class CpuSample {
        private final long busyTime;
        private final long totalTime;

        private CpuSample(long busyTime, long totalTime) {
            this.busyTime = busyTime;
            this.totalTime = totalTime;
        }
    }

    private static final class CpuSnapshot {
        private final CpuSample[] cpuSamples;
        private final long appJiffies;

        private CpuSnapshot(CpuSample[] cpuSamples, long appJiffies) {
            this.cpuSamples = cpuSamples;
            this.appJiffies = appJiffies;
        }
    }
}
