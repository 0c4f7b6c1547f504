/*
 * Defines the "remove-value" monitor event, which names a preference file and a key within it
 * through two Jackson-mapped fields.
 */
package app.prefs.events;

import com.cyrarix.sdk.core.message.MonitorEvent;
import com.fasterxml.jackson.annotation.JsonProperty;

@MonitorEvent("remove-value")
public final class RemoveValueEvent {
    @JsonProperty("fileName")
    public final String fileName;
    @JsonProperty("key")
    public final String key;

    public RemoveValueEvent(String fileName, String key) {
        this.fileName = fileName;
        this.key = key;
    }
}
