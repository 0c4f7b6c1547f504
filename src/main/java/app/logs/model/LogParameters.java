/*
 * Filter settings for one logcat run: optional pid, minimum level, optional tag and optional
 * message pattern. Each shorter constructor fills the remaining fields and ends in the
 * four-argument one, so the no-argument form means VERBOSE with no filters. equals and hashCode
 * treat every field as null-safe.
 */
package app.logs.model;

public class LogParameters {

    private Integer processId;
    private LogLevel level;
    private String tag;
    private String message;

    public LogParameters() {
        // VERBOSE is the lowest level, so by default no line is filtered out by level.
        this(LogLevel.VERBOSE);
    }

    public LogParameters(LogLevel level) {
        this(null, level);
    }

    public LogParameters(Integer processId, LogLevel level) {
        this(processId, level, null, null);
    }

    public LogParameters(Integer processId, LogLevel level, String tag, String message) {
        this.processId = processId;
        this.level = level;
        this.tag = tag;
        this.message = message;
    }

    public LogLevel getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public Integer getProcessId() {
        return processId;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LogParameters that = (LogParameters) o;

        if (level != that.level) return false;
        if (processId != null ? !processId.equals(that.processId) : that.processId != null)
            return false;
        if (tag != null ? !tag.equals(that.tag) : that.tag != null)
            return false;
        return message != null ? message.equals(that.message) : that.message == null;
    }

    @Override
    public int hashCode() {
        int result = processId != null ? processId.hashCode() : 0;
        result = 31 * result + (level != null ? level.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LogParameters{" +
                "pid=" + processId +
                ", level=" + level +
                ", tag='" + tag + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * Logcat priority letters; toString returns only the letter, so it can be written straight
     * into a "tag:L" filter spec.
     */
    public enum LogLevel {
        VERBOSE('V'), DEBUG('D'), INFO('I'), WARNING('W'), ERROR('E'), FATAL('F'), SILENT('S');

        private final char symbol;

        LogLevel(char symbol) {
            this.symbol = symbol;
        }

        @Override
        public String toString() {
            return Character.toString(symbol);
        }
    }
}
