/*
 * Passes sample() through only on devices below Android O (API 26); on newer devices get() returns
 * the source's defaultValue().
 */
package app.performance.monitor;

import android.os.Build;

public final class VersionGuard<T> {
    private final boolean isLegacySdk = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    private final MetricSource<T> source;

    public VersionGuard(MetricSource<T> source) {
        this.source = source;
    }

    public T get() throws Exception {
        return isLegacySdk ? source.sample() : source.defaultValue();
    }
}
