package app.session;

/**
 * The implementation of Backoff which uses exponential growth
 */
public class ExponentialBackoff implements Backoff {
    @Override
    public long delayForAttempt(int attempt) {
        // Attempt 0 gives no delay, then 100 ms times e^(attempt-1): 1 gives 100, 2 gives about
        // 271, 3 gives about 738.
        return (attempt == 0) ? 0L : (long) (100.0 * Math.exp(attempt - 1));
    }
}
