/*
 * Latitude and longitude for JSON; the package-private constructor limits creation to this
 * package, where LocationSnapshot builds it.
 */
package location.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Coordinate {
  @JsonProperty("latitude")
  protected final double latitude;
  @JsonProperty("longitude")
  protected final double longitude;

  Coordinate(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }
}
