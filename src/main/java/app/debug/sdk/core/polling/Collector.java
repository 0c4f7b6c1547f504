package app.debug.sdk.core.polling;

/**
 * Gives one fresh value each time it is called.
 */
public interface Collector<T> {

    /**
     * May throw; Monitor's sampling logs the failure and keeps its schedule.
     */
    T collect() throws Exception;
}
