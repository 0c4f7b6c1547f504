package app.debug.sdk.monitors.performance.observer;

/**
 * Receives each value a Poller pushes.
 */
public interface Listener<T> {

    /**
     * The value may be null; BatteryReader gives null while no battery broadcast exists.
     */
    void update(T value);
}
