package app.logs.model;

/**
 * Where an event came from: SYSTEM for parsed logcat lines and USER for LogFacade writes.
 */
public enum LogSourceType {
    SYSTEM("system"),
    USER("user");

    LogSourceType(String label) {

    }
}
