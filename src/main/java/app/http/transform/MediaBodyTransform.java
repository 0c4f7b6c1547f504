/*
 * Leaves requests untouched and gives responses whose Content-Type marks image, video, audio or
 * model media an empty body through withBody; other responses, and null, are returned as they are.
 */
package app.http.transform;

import app.http.HttpRequest;
import app.http.HttpResponse;

import java.util.Map;

/**
 * Tries to resolve `Content-Type` of the response and replaces media bodies with an empty body
 */
public final class MediaBodyTransform implements BodyTransform {

  private String findContentType(Map<String, String> headers) {
    // Header names are matched ignoring case; if several keys match, the first one in the map's
    // iteration order wins.
    for (String key : headers.keySet()) {
      if (key.equalsIgnoreCase("Content-Type")) {
        return headers.get(key);
      }
    }
    return null;
  }

  private boolean isMediaType(String contentType) {
    // Prefixes are checked case-sensitively: image/png is emptied, while text/html keeps its body.
    return contentType.startsWith("image/")
        || contentType.startsWith("video/")
        || contentType.startsWith("audio/")
        || contentType.startsWith("model/");
  }

  @Override
  public HttpRequest transformRequest(HttpRequest from) {
    return from;
  }

  @Override
  public HttpResponse transformResponse(HttpResponse from) {
    if (from == null) {
      return null;
    }

    String contentType = findContentType(from.getHeaders());
    return contentType != null && isMediaType(contentType)
        ? from.withBody(new byte[0])
        : from;
  }

}
