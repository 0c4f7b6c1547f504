/*
 * Holds the parsed response of one HTTP request (headers and status), the tracker string passed in
 * as trackerId, and a large-body flag, serialized by Jackson as tracker, response and large_body;
 * equality and hashing cover all three fields.
 */
package app.http.event;

import com.cyrarix.sdk.core.message.MonitorEvent;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.http.HttpResponse;

/**
 * Chunk of network request data which contain parsed information about response (headers and status code)
 */
@MonitorEvent("http-response")
public class HttpResponseEvent {

  // Data

  @JsonProperty("tracker")
  private final String tracker;

  @JsonProperty("response")
  private final HttpResponse response;

  @JsonProperty("large_body")
  private final boolean largeBody;

  // Class Constructor

  public HttpResponseEvent(String trackerId, HttpResponse response, boolean largeBody) {
    this.tracker = trackerId;
    this.response = response;
    this.largeBody = largeBody;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || HttpResponseEvent.class != o.getClass()) {
      return false;
    }

    HttpResponseEvent event = (HttpResponseEvent) o;

    if (largeBody != event.largeBody) {
      return false;
    }
    // Tracker and response are compared null-safely, so an event built with a null trackerId
    // equals only another event whose tracker is also null.
    if (tracker != null ? !tracker.equals(event.tracker) : event.tracker != null) {
      return false;
    }
    return response != null ? response.equals(event.response) : event.response == null;
  }

  @Override
  public int hashCode() {
    int result = tracker != null ? tracker.hashCode() : 0;
    result = 31 * result + (response != null ? response.hashCode() : 0);
    result = 31 * result + (largeBody ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // The text labels the tracker as trackerId, while its JSON key is tracker.
    return "HttpResponseEvent{" +
        "trackerId='" + tracker + '\'' +
        ", response=" + response +
        ", largeBody=" + largeBody +
        '}';
  }

}
