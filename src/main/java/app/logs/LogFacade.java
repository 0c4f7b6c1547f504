/*
 * Static logging entry point that forwards every call to one installed LogWriter, and silently
 * drops calls while none is installed or after reset clears it.
 */
package app.logs;

public class LogFacade {

    private static LogWriter delegate;

    static void reset() {
        delegate = null;
    }

    public static void log(int level, String tag, String msg) {
        // Passing a null throwable means the writer adds no stack trace.
        log(level, tag, msg, null);
    }

    public static void log(int level, String tag, String msg, Throwable t) {
        // Reads the field once, so the null check and the write use the same writer even if reset
        // runs in between.
        LogWriter delegate = LogFacade.delegate;
        if (delegate != null) {
            delegate.write(level, tag, msg, t);
        }
    }

    static void setDelegate(LogWriter delegate) {
        LogFacade.delegate = delegate;
    }

    interface LogWriter {
        void write(int level, String tag, String msg, Throwable t);
    }
}
