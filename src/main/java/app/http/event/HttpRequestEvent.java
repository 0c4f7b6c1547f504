/*
 * Holds one outgoing HTTP request and a flag telling whether its body is large, serialized by
 * Jackson under the keys request and large_body; equals, hashCode and toString are built from both
 * final fields.
 */
package app.http.event;

import com.cyrarix.sdk.core.message.MonitorEvent;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.http.HttpRequest;

/**
 * Chunk of network request data that contains information about outgoing request
 */
@MonitorEvent("http-request")
public class HttpRequestEvent {

  // Data

  @JsonProperty("request")
  private final HttpRequest request;

  @JsonProperty("large_body")
  private final boolean largeBody;

  // Class Constructor

  public HttpRequestEvent(HttpRequest request, boolean largeBody) {
    this.request = request;
    this.largeBody = largeBody;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || HttpRequestEvent.class != o.getClass()) {
      return false;
    }

    HttpRequestEvent event = (HttpRequestEvent) o;

    if (largeBody != event.largeBody) {
      return false;
    }
    // The request is compared null-safely, so two events with null requests are equal when their
    // flags match.
    return request != null ? request.equals(event.request) : event.request == null;
  }

  @Override
  public int hashCode() {
    int result = request != null ? request.hashCode() : 0;
    // Example: a null request with largeBody true hashes to 31 * 0 + 1 = 1.
    result = 31 * result + (largeBody ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "HttpRequestEvent{" +
        "request='" + request + '\'' +
        ", largeBody=" + largeBody +
        '}';
  }

}
