package app.debug.sdk.monitors.performance.observer;

/**
 * Pushes values of type T to its Listener between start() and stop().
 */
public interface Poller<T> {

    /**
     * Each start() needs one matching stop(); BatteryPoller's stop() fails without it.
     */
    void start();

    void stop();
}
