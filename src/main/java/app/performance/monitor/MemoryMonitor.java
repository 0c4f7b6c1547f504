/*
 * Builds a memory report by combining /proc/meminfo with ActivityManager figures. sample() reads
 * the file and picks out the total, free and cached sizes. It then asks ActivityManager for
 * available memory and its low-memory threshold, and used memory is computed as total minus that
 * available figure.
 */
package app.performance.monitor;

import android.app.ActivityManager;
import android.content.Context;

import com.cyrarix.sdk.monitors.performance.model.MemoryInfo;

import f.a.b.n.a.stream.FileLines;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MemoryMonitor implements MetricSource<MemoryInfo> {

    /**
     * Matches lines like "MemTotal:  3852112 kB"; names that contain parentheses do not match and
     * are skipped.
     */
    private static final Pattern memInfoLinePattern = Pattern.compile("^(\\w+):\\s+(\\d+)\\skB");

    private final FileLines memInfoFile = new FileLines("/proc/meminfo");
    private final ActivityManager activityManager;

    /* package */ MemoryMonitor(Context context) {
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private MemoryInfo readMemoryInfo(FileLines.Lines lines, ActivityManager activityManager) {
        long totalMemory = 0;
        long freeMemory = 0;
        long cached = 0;
        for (String line : lines.getLines()) {
            Matcher matcher = memInfoLinePattern.matcher(line);
            if (!matcher.matches()) {
                continue;
            }

            // Exact name checks keep SwapCached from overwriting Cached, and any of the three
            // lines that is missing leaves its value at 0. Values are in kB, so multiplying by
            // 1024 gives bytes.
            if (matcher.group(1).equals("MemTotal")) {
                totalMemory = Long.parseLong(matcher.group(2)) * 1024;
            } else if (matcher.group(1).equals("MemFree")) {
                freeMemory = Long.parseLong(matcher.group(2)) * 1024;
            } else if (matcher.group(1).equals("Cached")) {
                cached = Long.parseLong(matcher.group(2)) * 1024;
            }
        }
        ActivityManager.MemoryInfo systemMemInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(systemMemInfo);
        long availableMemory = systemMemInfo.availMem;

        return new MemoryInfo(
                totalMemory,
                totalMemory - availableMemory,
                availableMemory,
                freeMemory,
                cached,
                systemMemInfo.threshold
        );
    }

    @Override
    public MemoryInfo sample() throws Exception {
        try {
            return readMemoryInfo(memInfoFile.read(), activityManager);
        } catch (IOException e) {
            // The IOException is rethrown as a plain Exception that keeps only its message.
            throw new Exception("Couldn't fetch memory info. message: " + e.getMessage());
        }
    }

    @Override
    public MemoryInfo defaultValue() {
        return new MemoryInfo();
    }
}
