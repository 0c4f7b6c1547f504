/*
 * Thread-safe id source. Because incrementAndGet is used, the first id after construction or reset
 * is 1, then 2, 3 and so on, and reset puts the counter back to 0.
 */
package app.packet;

import java.util.concurrent.atomic.AtomicInteger;

public final class AtomicSequenceCounter implements SequenceCounter {
    private final AtomicInteger counter = new AtomicInteger(0);

    @Override
    public int nextId() {
        return counter.incrementAndGet();
    }

    @Override
    public void reset() {
        counter.set(0);
    }
}
