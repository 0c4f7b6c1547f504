/*
 * Buffers events in memory and hands them to a BatchConsumer in periodic batches. enqueue posts
 * each add to the executor, and startFlushing schedules flush on the same executor at a fixed rate
 * starting immediately, so adds and flushes both run as executor tasks. stopFlushing cancels the
 * schedule, and discardPending drops whatever is buffered.
 */
package app.events.queue;

import app.util.Logger;

import com.cyrarix.sdk.core.message.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.msgpack.core.Preconditions;

public final class InMemoryEventQueue {
    private final ScheduledExecutorService executor;
    private final List<Message.Event> pendingEvents;
    private final BatchConsumer consumer;
    private ScheduledFuture flushFuture;

    public InMemoryEventQueue(ScheduledExecutorService executor, BatchConsumer consumer) {
        Preconditions.checkNotNull(consumer, "consumer must not be null");
        this.executor = executor;
        this.consumer = consumer;
        this.pendingEvents = new ArrayList<>();
    }

    /**
     * The consumer receives the live list, which is cleared right after accept returns, so a
     * consumer that keeps the events must copy them first.
     */
    private void flush() {
        if (!isEmpty()) {
            consumer.accept(pendingEvents);
            pendingEvents.clear();
        }
    }

    public void discardPending() {
        if (!isEmpty()) {
            pendingEvents.clear();
        }
    }

    public synchronized void startFlushing(long flushInterval) {
        Logger.debug("Start in-memory queue with interval=%d", flushInterval);
        Preconditions.checkArgument(flushInterval > 0, "flushInterval must be more than 0");
        // Cancelling first means a repeated call replaces the old schedule instead of adding a
        // second one.
        stopFlushing();
        flushFuture = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        }, 0, flushInterval, TimeUnit.MILLISECONDS);
    }

    public synchronized void enqueue(final Message.Event event) {
        Preconditions.checkNotNull(event, "event must not be null");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                pendingEvents.add(event);
            }
        });
    }

    public boolean isEmpty() {
        return pendingEvents.isEmpty();
    }

    public synchronized void stopFlushing() {
        Logger.debug("Stop in-memory queue");
        if (flushFuture != null) {
            // Passing false lets a flush that is already running finish.
            flushFuture.cancel(false);
            flushFuture = null;
        }
    }

    public interface BatchConsumer {
        void accept(List<Message.Event> events);
    }
}
