/*
 * Wraps another factory so that each thread, when it starts running, first sets a TrafficStats tag
 * taken from a counter that begins at startTag, then runs the task. With startTag 100, threads get
 * 100, 101, 102 in the order they start running, not the order they were created.
 */
package app.util;

import android.net.TrafficStats;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class PriorityThreadFactory implements ThreadFactory {

    private final ThreadFactory delegate;
    private final AtomicInteger nextTag;

    public PriorityThreadFactory(ThreadFactory delegate, int startTag) {
        this.delegate = delegate;
        this.nextTag = new AtomicInteger(startTag);
    }

    @Override
    public Thread newThread(final Runnable r) {
        return this.delegate.newThread(new Runnable() {
            @Override
            public void run() {
                TrafficStats.setThreadStatsTag(nextTag.getAndIncrement());
                r.run();
            }
        });
    }
}
