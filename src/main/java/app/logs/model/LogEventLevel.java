package app.logs.model;

/**
 * Log priority of a LogEvent; LogParser matches a level letter against the start of the name.
 */
public enum LogEventLevel {
    /**
     * Each name starts with a different letter, which LogParser's letter match needs; a new level
     * must keep that.
     */
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    ASSERT
}
