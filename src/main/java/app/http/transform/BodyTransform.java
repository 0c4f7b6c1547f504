/*
 * Maps an HTTP request and response to possibly altered versions.
 */
package app.http.transform;

import app.http.HttpRequest;
import app.http.HttpResponse;

public interface BodyTransform {

  HttpRequest transformRequest(HttpRequest from);

  HttpResponse transformResponse(HttpResponse from);

}
