/*
 * Identity BodyTransform: both methods return their argument unchanged, null included.
 */
package app.http.transform;

import app.http.HttpRequest;
import app.http.HttpResponse;

public class PassthroughTransform implements BodyTransform {

  @Override
  public HttpRequest transformRequest(HttpRequest from) {
    return from;
  }

  @Override
  public HttpResponse transformResponse(HttpResponse from) {
    return from;
  }

}
