/*
 * Transport used by the session code; post and put take a path string while postUrl takes a full
 * URL, and transport failures surface as ConnectException.
 */
package app.session2;

import java.net.ConnectException;
import java.net.URL;
import java.util.Map;

public interface HttpClient {
    HttpResponse post(String url, Map<String, String> headers, String json) throws ConnectException;
    HttpResponse postUrl(URL url, Map<String, String> headers, String json) throws ConnectException;
    HttpResponse put(String url, Map<String, String> headers, String json) throws ConnectException;
}
