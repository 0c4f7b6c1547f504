package app.util;

import android.util.Log;

import java.util.Locale;

/**
 * Static logging front end. Nothing is logged until a printer is set.
 */
public final class Logger {

    /**
     * Each method copies this into a local once, so a concurrent setPrinter(null) cannot clear it
     * between the null check and the call.
     */
    private static LogPrinter printer;

    /**
     * Set {@link LogPrinter}.
     * Invoke {@link LogPrinter#debug(String, String, Object[])}, {@link LogPrinter#error(String, String, Object[])} and
     * {@link LogPrinter#info(String, String, Object[])} methods in {@link Logger#debug(String, Object[])},
     * {@link Logger#error(String, Object[])} and {@link Logger#info(String, Object[])} methods accordingly.
     *
     * @param newPrinter {@link LogPrinter}
     */
    public static void setPrinter(LogPrinter newPrinter) {
        // Passing null turns all logging off.
        printer = newPrinter;
    }

    /**
     * Log a message your a *debug* level.
     * If {@link LogPrinter} is set invokes its {@link LogPrinter#debug(String, String, Object[])} method.
     *
     * @param message format string
     * @param args format parameters
     */
    public static void debug(String message, Object... args) {
        LogPrinter customPrinter = printer;

        if (customPrinter != null){
            // Every message from this class uses the tag "CyraRix".
            customPrinter.debug("CyraRix", message, args);
        }
    }

    /**
     * Log a message your a *debug* level.
     * If {@link LogPrinter} is set invokes its {@link LogPrinter#debug(String, Throwable)} method.
     *
     * @param throwable exception
     */
    public static void debug(Throwable throwable) {
        LogPrinter customPrinter = printer;

        if (customPrinter != null){
            customPrinter.debug("CyraRix", throwable);
        }
    }

    /**
     * Log a message your a *error* level.
     * If {@link LogPrinter} is set invokes its {@link LogPrinter#error(String, String, Object[])} method.
     *
     * @param message format string
     * @param args format parameters
     */
    public static void error(String message, Object... args) {
        LogPrinter customPrinter = printer;

        if (customPrinter != null){
            customPrinter.error("CyraRix", message, args);
        }
    }

    /**
     * Log a message your a *error* level.
     * If {@link LogPrinter} is set invokes its {@link LogPrinter#error(String, Throwable)} method.
     *
     * @param throwable exception
     */
    public static void error(Throwable throwable) {
        LogPrinter customPrinter = printer;

        if (customPrinter != null){
            customPrinter.error("CyraRix", throwable);
        }
    }

    /**
     * Log a message your a *info* level.
     * If {@link LogPrinter} is set invokes its {@link LogPrinter#info(String, String, Object[])} method.
     *
     * @param message format string
     * @param args format parameters
     */
    public static void info(String message, Object... args) {
        LogPrinter customPrinter = printer;

        if (customPrinter != null){
            customPrinter.info("CyraRix", message, args);
        }
    }

    /**
     * Class that prints message to console {@link Log}.
     */
    public static class DefaultLogPrinter implements LogPrinter {
        /**
         * Debug output, with or without a throwable, is printed only when this is true. Error and
         * info output always print.
         */
        private static boolean LOG_DEBUG = false;

        private String transform(String message, Object... args) {
            // Formats only when arguments are given, so a message containing a literal % and no
            // arguments prints unchanged. The US locale keeps number formatting the same on every
            // device.
            return args.length > 0 ? String.format(Locale.US, message, args) : message;
        }

        @Override
        public void debug(String tag, String message, Object... args) {
            if (LOG_DEBUG) {
                // Whatever tag is passed in, output goes under the fixed "CyraRix" tag.
                Log.d("CyraRix", transform(message, args));
            }
        }

        @Override
        public void debug(String tag, Throwable throwable) {
            if (LOG_DEBUG){
                Log.d("CyraRix", "ERROR", throwable);
            }
        }

        @Override
        public void error(String tag, String message, Object... args) {
            Log.e("CyraRix", transform(message, args));
        }

        @Override
        public void error(String tag, Throwable throwable) {
            // Unlike the other methods, this one prints under the tag that was passed in.
            Log.e(tag, "ERROR", throwable);
        }

        @Override
        public void info(String tag, String message, Object... args) {
            Log.i("CyraRix", transform(message, args));
        }
    }

    /**
     * An interface for custom implementation of logs
     */
    public interface LogPrinter {

        /**
         * Log a message your a *debug* level.
         * @param tag
         * @param message format string
         * @param args format parameters
         */
        void debug(String tag, String message, Object... args);

        /**
         * Log throwable your a *debug* level.
         * @param tag
         * @param throwable exception
         */
        void debug(String tag, Throwable throwable);

        /**
         * Log a message your a *error* level.
         * @param tag
         * @param message format string
         * @param args format parameters
         */
        void error(String tag, String message, Object... args);

        /**
         * Log throwable your a *error* level.
         * @param tag
         * @param throwable exception
         */
        void error(String tag, Throwable throwable);

        /**
         * Log a message your a *info* level.
         * @param tag
         * @param message format string
         * @param args format parameters
         */
        void info(String tag, String message, Object... args);
    }

}
