package app.session;

/**
 * Generates delays with backoff for consumers if some operations which could fail are running
 */
public interface Backoff {
    /**
     * Attempt 0 is the first try; larger attempts should give longer delays.
     */
    long delayForAttempt(int attempt);
}
