/*
 * Source of integer ids that can be restarted from its initial value.
 */
package app.packet;

public interface SequenceCounter {
    int nextId();

    void reset();
}
