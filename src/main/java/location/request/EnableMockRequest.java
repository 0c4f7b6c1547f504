/*
 * Request of type location-monitor.enable-mock that carries a mock fix as JSON fields and turns it
 * into an Android Location for a given provider name. The sources call toLocation once per
 * provider, and the mockID placed in the extras later marks matching fixes as mock in snapshots.
 */
package location.request;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.RequestType;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.util.Logger;

@RequestType("location-monitor.enable-mock")
public class EnableMockRequest implements AnsRequest<EnableMockRequest.EnableMockResponse> {
  @JsonProperty("latitude")
  public float latitude;
  @JsonProperty("longitude")
  public float longitude;
  @JsonProperty("altitude")
  public float altitude;
  @JsonProperty("verticalAccuracy")
  public float verticalAccuracy;
  @JsonProperty("horizontalAccuracy")
  public float horizontalAccuracy;
  @JsonProperty("timestamp")
  public String timestamp;
  @JsonProperty("speed")
  public float speed;
  @JsonProperty("course")
  public float course;
  @JsonProperty("mockID")
  public String mockId;

  /**
   * Returns epoch milliseconds; a null or unparsable string falls back to the current time, so the
   * fix still gets a time.
   */
  private long parseTimestamp(String timestamp) {
    try {
      // Pattern uses HH, the 24-hour field, as when snapshots are written.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
      return format.parse(timestamp).getTime();
    } catch (Exception e) {
      Logger.info("Cannot parse request timestamp.");
      Logger.error(e);
      return System.currentTimeMillis();
    }
  }

  public Location toLocation(String provider) {
    Location location = new Location(provider);
    // The float fields widen to double here, so a latitude of 52.1f becomes about 52.0999985
    // rather than 52.1.
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    location.setAccuracy(horizontalAccuracy);
    location.setAltitude(altitude);
    location.setSpeed(speed);
    location.setBearing(course);
    location.setTime(parseTimestamp(timestamp));
    Bundle bundle = new Bundle();
    // Stored even when mockId is null, so the key is present on every mock fix and snapshots
    // report it as mock.
    bundle.putString("mockID", mockId);
    location.setExtras(bundle);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      location.setVerticalAccuracyMeters(verticalAccuracy);
      // Bearing and speed accuracies are fixed at 0.1 degrees and 0.01 m/s rather than taken from
      // the request.
      location.setBearingAccuracyDegrees(0.1f);
      location.setSpeedAccuracyMetersPerSecond(0.01f);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // Elapsed realtime is stamped from the boot clock, as the platform rejects a test-provider
      // fix without it as incomplete.
      location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    }
    return location;
  }

  /**
   * Reply body holding one success flag.
   */
  public static class EnableMockResponse {
    @JsonProperty("success")
    boolean succeeded;

    public EnableMockResponse(boolean succeeded) {
      this.succeeded = succeeded;
    }
  }
}
