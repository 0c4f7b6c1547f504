/*
 * Defines the "update-value" monitor event, which reports a key's value within a named preference
 * file; the value is a TypedValue, so its JSON carries both the data and its type tag.
 */
package app.prefs.events;

import com.cyrarix.sdk.core.message.MonitorEvent;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.prefs.models.TypedValue;

@MonitorEvent("update-value")
public final class UpdateValueEvent {
    @JsonProperty("fileName")
    public final String fileName;
    @JsonProperty("key")
    public final String key;
    @JsonProperty("value")
    public final TypedValue value;

    public UpdateValueEvent(String fileName, String key, TypedValue value) {
        this.fileName = fileName;
        this.key = key;
        this.value = value;
    }
}
