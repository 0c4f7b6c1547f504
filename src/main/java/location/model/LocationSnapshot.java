/*
 * Turns an Android Location into the JSON body shared by location updates and update responses:
 * measurements, a formatted time, the mock id and a mock flag.
 */
package location.model;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class LocationSnapshot {
  @JsonProperty("location")
  protected final Measurements location;
  @JsonProperty("timestamp")
  protected final String timestamp;
  @JsonProperty("mockID")
  protected final String mockId;
  @JsonProperty("mock")
  protected final boolean mock;

  public LocationSnapshot(Location location) {
    // Vertical accuracy exists only from Android O; older devices report 0.
    this.location = new Measurements(
        new Coordinate(location.getLatitude(), location.getLongitude()),
        location.getAltitude(),
        location.getAccuracy(),
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? location.getVerticalAccuracyMeters() : 0.0f,
        location.getSpeed(),
        location.getBearing()
    );
    this.timestamp = formatTimestamp(location.getTime());
    Bundle bundle = location.getExtras();
    boolean mock = false;
    if (bundle != null) {
      mockId = location.getExtras().getString("mockID");
      // A fix counts as mock if its extras have a mockID key, even one holding null as toLocation
      // writes for a request with no id, or a true mockLocation boolean.
      if (location.getExtras().containsKey("mockID") || location.getExtras().getBoolean("mockLocation", false)) {
        mock = true;
      }
    } else {
      mockId = null;
    }

    this.mock = mock;
  }

  private String formatTimestamp(long time) {
    // HH is the 24-hour field; Locale.US keeps the digits ASCII for machine readers.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
    // Example: time 0 with the device zone at UTC gives "1970-01-01 00:00:00 +0000".
    return format.format(new Date(time));
  }
}
