/*
 * Mutable holder of five phase durations (connect, domain lookup, secure handshake, request,
 * response) for one request, with value equality and hashing over all of them. The class has no
 * setters; Jackson reads and fills the private fields through their @JsonProperty annotations,
 * using the implicit no-argument constructor.
 */
package app.http.timing;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Mutable data class which contains request timings from a single request
 */
public class HttpTimings {

  // Data

  @JsonProperty("connectDuration")
  private Long connectDuration;

  /**
   * Like the other durations, this is a boxed Long, so null can mean the phase was not recorded,
   * which is distinct from a zero duration.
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

    // A duration that was never set (null), such as no handshake on a plain request, equals only
    // another unset one.
    if (!Objects.equals(connectDuration, timings.connectDuration)) {
      return false;
    }
    if (!Objects.equals(domainLookupDuration, timings.domainLookupDuration)) {
      return false;
    }
    if (!Objects.equals(secureHandshakeDuration, timings.secureHandshakeDuration)) {
      return false;
    }
    if (!Objects.equals(requestDuration, timings.requestDuration)) {
      return false;
    }
    return Objects.equals(responseDuration, timings.responseDuration);
  }

  @Override
  public int hashCode() {
    // Objects.hashCode maps null to 0, so all-null timings hash to 0; with only connectDuration =
    // 5 set, the result is 5 * 31^4 = 4617605.
    int result = Objects.hashCode(connectDuration);
    result = 31 * result + Objects.hashCode(domainLookupDuration);
    result = 31 * result + Objects.hashCode(secureHandshakeDuration);
    result = 31 * result + Objects.hashCode(requestDuration);
    result = 31 * result + Objects.hashCode(responseDuration);
    return result;
  }

  @Override
  public String toString() {
    // Two labels differ from the JSON keys: dnsDuration prints domainLookupDuration and
    // handshakeDuration prints secureHandshakeDuration.
    return "HttpTimings{" +
        "connectDuration=" + connectDuration +
        ", dnsDuration=" + domainLookupDuration +
        ", handshakeDuration=" + secureHandshakeDuration +
        ", requestDuration=" + requestDuration +
        ", responseDuration=" + responseDuration +
        '}';
  }

}
