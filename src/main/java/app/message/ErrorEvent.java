/*
 * Immutable value holding one error message, which Jackson writes under the key "error". Equality
 * and hashing follow that message, and both handle null.
 */
package app.message;

import com.cyrarix.sdk.core.message.MonitorEvent;
import com.fasterxml.jackson.annotation.JsonProperty;

@MonitorEvent("error")
public class ErrorEvent {
    @JsonProperty("error")
    public final String error;

    public ErrorEvent(String error) {
        this.error = error;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Classes are compared exactly, so a subclass instance never equals an ErrorEvent.
        if (o == null || ErrorEvent.class != o.getClass()) return false;
        ErrorEvent that = (ErrorEvent) o;
        // Two events with null messages are equal. hashCode returns 0 for that case so the two
        // methods stay consistent.
        return error != null ? error.equals(that.error) : that.error == null;
    }

    @Override
    public int hashCode() {
        return error != null ? error.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ErrorEvent{" +
                "error='" + error + '\'' +
                '}';
    }
}
