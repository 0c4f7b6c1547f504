package app.sdk.internal.core.errors;

import app.util.Logger;

/**
 * Reports the SDK's internal errors, such as a session that could not be started.
 */
public class ErrorReporter {

    public void report(Throwable error) {
        // Only hands the error to the logger and does nothing else with it.
        Logger.error(error);
    }
}
