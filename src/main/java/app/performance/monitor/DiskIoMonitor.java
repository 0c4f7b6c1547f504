/*
 * Turns /proc/diskstats into per-device read and write rates in bytes per second. Each sample()
 * parses the file and compares each device's sector counts with those stored from the previous
 * call, then stores the new counts. A device therefore appears in the result only from its second
 * sighting on, and the first call returns an empty map.
 */
package app.performance.monitor;

import com.cyrarix.sdk.monitors.performance.model.DiskIOData;

import f.a.b.n.a.stream.FileLines;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DiskIoMonitor implements MetricSource<Map<String, DiskIOData>> {

    /**
     * Group 1 is the device name, group 2 sectors read, group 3 sectors written; lines of 14, 18
     * (discard fields, kernel 4.18) or 20 fields (flush fields, kernel 5.5) are read, others are
     * ignored.
     */
    private static final Pattern diskStatPattern = Pattern.compile(" *\\d+ + *\\d+ +([A-Za-z0-9/-]+) +\\d+ +\\d+ +(\\d+) +\\d+ +\\d+ +\\d+ +(\\d+) +\\d+ +\\d+ +\\d+ +\\d+(?:(?: +\\d+){4}|(?: +\\d+){6})?");

    private final FileLines diskStatFile = new FileLines("/proc/diskstats");
    /**
     * Holds the last accepted sample per device name; entries are only added or replaced.
     */
    private final Map<String, DiskSample> previousSamples = new HashMap<>();

    private Map<String, DiskIOData> parseDiskStats(FileLines.Lines lines) {
        Map<String, DiskIOData> diskStats = new HashMap<>();
        for (String line : lines.getLines()) {
            Matcher diskStatsMatcher = diskStatPattern.matcher(line);
            // Lines that do not match the whole pattern, such as ones with an unexpected field
            // count, are skipped.
            if (!diskStatsMatcher.matches()) {
                continue;
            }

            String diskName = diskStatsMatcher.group(1);
            DiskSample latestSample = new DiskSample(
                    Long.parseLong(diskStatsMatcher.group(2)),  // reads sectors
                    Long.parseLong(diskStatsMatcher.group(3)),  // writes sectors
                    System.currentTimeMillis()
            );

            // Devices with zero sectors read or written are dropped here and do not update the
            // stored sample.
            if (latestSample.sectorsRead <= 0 || latestSample.sectorsWritten <= 0) {
                continue;
            }

            if (previousSamples.containsKey(diskName)) {
                DiskSample prevSample = previousSamples.get(diskName);
                float timeInSec = (latestSample.timestamp - prevSample.timestamp) / 1000.0f;
                // Sector deltas times 512 give bytes, which are then divided by wall-clock
                // seconds. For example, 2000 more sectors read over 2 s give 2000 * 512 / 2 =
                // 512000 bytes per second.
                long readBytes = (long) ((latestSample.sectorsRead - prevSample.sectorsRead) * 512 / timeInSec); // sector = 512 bytes
                long writeBytes = (long) ((latestSample.sectorsWritten - prevSample.sectorsWritten) * 512 / timeInSec);
                diskStats.put(diskName, new DiskIOData(readBytes, writeBytes));
            }
            previousSamples.put(diskName, latestSample);
        }
        return diskStats;
    }

    @Override
    public Map<String, DiskIOData> sample() throws Exception {
        try {
            return parseDiskStats(diskStatFile.read());
        } catch (IOException e) {
            // The IOException is replaced by a plain Exception that carries only its message.
            throw new Exception("Couldn't take stat file. message: " + e.getMessage());
        }
    }

    @Override
    public Map<String, DiskIOData> defaultValue() {
        return Collections.emptyMap();
    }

    private static final class DiskSample {
        private final long sectorsRead;
        private final long sectorsWritten;
        private final long timestamp;

        private DiskSample(long sectorsRead, long sectorsWritten, long timestamp) {
            this.sectorsRead = sectorsRead;
            this.sectorsWritten = sectorsWritten;
            this.timestamp = timestamp;
        }

        @Override
        public String toString() {
            return "Stat{" +
                    "reads=" + sectorsRead +
                    ", writes=" + sectorsWritten +
                    ", timeSeconds=" + timestamp +
                    '}';
        }
    }
}
