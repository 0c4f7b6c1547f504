package app.events.message;

import com.cyrarix.sdk.core.message.MonitorEvent;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * Outgoing event named "user-event"; field names map to the JSON keys name, category and payload.
 */
@MonitorEvent("user-event")
public class UserEvent {
    @JsonProperty("name")
    public final String eventName;
    @JsonProperty("category")
    public final String category;
    @JsonProperty("payload")
    public final Map<String, Object> payload;

    public UserEvent(String eventName, String category, Map<String, Object> payload) {
        this.eventName = eventName;
        this.category = category;
        this.payload = payload;
    }
}
