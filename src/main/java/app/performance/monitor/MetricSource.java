/*
 * One metric: sample() reads a current value, defaultValue() a fallback.
 */
package app.performance.monitor;

interface MetricSource<T> {
    T sample() throws Exception;

    T defaultValue();
}
