/*
 * Immutable record of one log line, serialized under the listed JSON property names and marked as
 * a monitor event named "log". withMessage copies every other field into a new instance, so
 * callers can change the text without changing the original. equals compares all seven fields, and
 * hashCode combines them with multiplier 31.
 */
package app.logs.model;

import com.cyrarix.sdk.core.message.MonitorEvent;
import com.fasterxml.jackson.annotation.JsonProperty;

@MonitorEvent("log")
public final class LogEvent {

    @JsonProperty("date")
    public final Long date;
    @JsonProperty("processId")
    public final Integer processId;
    @JsonProperty("timeZone")
    public final String timeZone;
    @JsonProperty("level")
    public final LogEventLevel level;
    @JsonProperty("sourceType")
    public final LogSourceType sourceType;
    @JsonProperty("tag")
    public final String tag;
    @JsonProperty("message")
    public final String message;

    public LogEvent(Long date, LogEventLevel level, LogSourceType sourceType, String timeZone, Integer processId, String tag, String message) {
        this.date = date;
        this.processId = processId;
        this.timeZone = timeZone;
        this.level = level;
        this.sourceType = sourceType;
        this.tag = tag;
        this.message = message;
    }

    public LogEvent withMessage(String newMessage) {
        // Fields are passed in constructor order, which differs from declaration order.
        return new LogEvent(date, level, sourceType, timeZone, processId, tag, newMessage);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LogEvent event = (LogEvent) o;

        // Date, pid and tag are compared in a null-safe way, while level and source type are enums
        // compared by identity.
        if (date != null ? !date.equals(event.date) : event.date != null) return false;
        if (level != event.level) return false;
        if (sourceType != event.sourceType) return false;
        if (!timeZone.equals(event.timeZone)) return false;
        if (processId != null ? !processId.equals(event.processId) : event.processId != null)
            return false;
        if (tag != null ? !tag.equals(event.tag) : event.tag != null) return false;
        return message.equals(event.message);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit date into 32 bits by XORing its halves; for example, date 0x100000002
        // gives 1 ^ 2 = 3.
        int result = (int) (date ^ (date >>> 32));
        result = 31 * result + level.hashCode();
        result = 31 * result + sourceType.hashCode();
        result = 31 * result + timeZone.hashCode();
        result = 31 * result + (processId != null ? processId.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + message.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "LogEvent{" +
                "date=" + date +
                ", level=" + level +
                ", sourceType=" + sourceType +
                ", timeZone='" + timeZone + '\'' +
                ", processId=" + processId +
                ", tag='" + tag + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
