/*
 * Event tracking-status-updated that reports, as the JSON boolean location, whether location is
 * enabled.
 */
package location.status;

import com.cyrarix.sdk.core.message.MonitorEvent;
import com.fasterxml.jackson.annotation.JsonProperty;

@MonitorEvent("tracking-status-updated")
public class TrackingStatusMessage {
  @JsonProperty("location")
  private boolean locationEnabled;

  public TrackingStatusMessage(boolean locationEnabled) {
    this.locationEnabled = locationEnabled;
  }
}
