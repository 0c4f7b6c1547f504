/*
 * Event location-updated whose body is the LocationSnapshot of one fix.
 */
package location.status;

import android.location.Location;

import com.cyrarix.sdk.core.message.MonitorEvent;

import location.model.LocationSnapshot;

@MonitorEvent("location-updated")
public class LocationUpdatedMessage extends LocationSnapshot {
  public LocationUpdatedMessage(Location location) {
    super(location);
  }
}
