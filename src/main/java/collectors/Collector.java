package collectors;

/**
 * Collector of some kind of information.
 * @param <T> type of information what can be collected.
 */
public interface Collector<T> {
    /**
     * Gathers a fresh snapshot on each call. An implementation may return null;
     * EnvironmentInfoProvider does so when its own package cannot be found.
     */
    T collect();
}
