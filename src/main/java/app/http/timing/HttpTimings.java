package app.http.timing;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Mutable data class which contains request timings from a single request
 */
public class HttpTimings {

  // Data

  @JsonProperty("connectDuration")
  private Long connectDuration;

  /**
   * All five durations are boxed Long and default to null until set.
   */
  @JsonProperty("domainLookupDuration")
  private Long domainLookupDuration;

  @JsonProperty("secureHandshakeDuration")
  private Long secureHandshakeDuration;

  @JsonProperty("requestDuration")
  private Long requestDuration;

  @JsonProperty("responseDuration")
  private Long responseDuration;

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || HttpTimings.class != o.getClass()) {
      return false;
    }

    HttpTimings timings = (HttpTimings) o;

    // equals and hashCode dereference every field, so both throw NullPointerException unless all
    // five durations have been set.
    if (!connectDuration.equals(timings.connectDuration)) {
      return false;
    }
    if (!domainLookupDuration.equals(timings.domainLookupDuration)) {
      return false;
    }
    if (!secureHandshakeDuration.equals(timings.secureHandshakeDuration)) {
      return false;
    }
    if (!requestDuration.equals(timings.requestDuration)) {
      return false;
    }
    return responseDuration.equals(timings.responseDuration);
  }

  @Override
  public int hashCode() {
    // Same field order as equals; any field added there must be added here too.
    int result = connectDuration.hashCode();
    result = 31 * result + domainLookupDuration.hashCode();
    result = 31 * result + secureHandshakeDuration.hashCode();
    result = 31 * result + requestDuration.hashCode();
    result = 31 * result + responseDuration.hashCode();
    return result;
  }

  @Override
  public String toString() {
    // Labels dnsDuration and handshakeDuration differ from the JSON names domainLookupDuration and
    // secureHandshakeDuration.
    return "HttpTimings{" +
        "connectDuration=" + connectDuration +
        ", dnsDuration=" + domainLookupDuration +
        ", handshakeDuration=" + secureHandshakeDuration +
        ", requestDuration=" + requestDuration +
        ", responseDuration=" + responseDuration +
        '}';
  }

}
