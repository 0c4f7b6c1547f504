/*
 * Groups a fix's readings for JSON: coordinate, altitude in meters, horizontal and vertical
 * accuracy, speed, and course taken from the bearing. Built within this package by
 * LocationSnapshot; float readings are widened to double.
 */
package location.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Measurements {
  @JsonProperty("coordinate")
  protected final Coordinate coordinate;
  @JsonProperty("altitude")
  protected final double altitude;
  @JsonProperty("horizontalAccuracy")
  protected final double horizontalAccuracy;
  @JsonProperty("verticalAccuracy")
  protected final double verticalAccuracy;
  @JsonProperty("speed")
  protected final double speed;
  @JsonProperty("course")
  protected final double course;

  Measurements(Coordinate coordinate, double altitude, double horizontalAccuracy, double verticalAccuracy, double speed, double course) {
    this.coordinate = coordinate;
    this.altitude = altitude;
    this.horizontalAccuracy = horizontalAccuracy;
    this.verticalAccuracy = verticalAccuracy;
    this.speed = speed;
    this.course = course;
  }
}
