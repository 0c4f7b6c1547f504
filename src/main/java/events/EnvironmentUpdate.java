/*
 * Event payload carrying one EnvironmentInfo, tagged with the event name "env-info-updated" and
 * written to JSON under the key "info".
 */
package events;

import app.environment2.EnvironmentInfo;

import com.cyrarix.sdk.core.message.MonitorEvent;
import com.fasterxml.jackson.annotation.JsonProperty;

@MonitorEvent(value = "env-info-updated")
public class EnvironmentUpdate {
    @JsonProperty("info") public final EnvironmentInfo info;

    public EnvironmentUpdate(EnvironmentInfo info) {
        this.info = info;
    }
}
