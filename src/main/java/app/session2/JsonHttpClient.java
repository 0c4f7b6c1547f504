/*
 * Sends JSON bodies through OkHttp and returns the status plus body text. post and put append a
 * path to a fixed base URL, while postUrl uses the given URL directly; all three build a request
 * with the caller's headers and share execute, which runs the call synchronously. The convenience
 * constructor builds a client with certificate pinning and read and write timeouts.
 */
package app.session2;

import okhttp3.CertificatePinner;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class JsonHttpClient implements HttpClient {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    private final OkHttpClient client;
    private final HttpUrl baseUrl;

    /**
     * HttpUrl.get throws IllegalArgumentException for a malformed url, so construction fails
     * early.
     */
    public JsonHttpClient(CertificatePinner certificatePinner, String url) {
        this(createClient(certificatePinner), HttpUrl.get(url));
    }

    public JsonHttpClient(OkHttpClient client, HttpUrl baseUrl) {
        this.client = client;
        this.baseUrl = baseUrl;
    }

    private static OkHttpClient createClient(CertificatePinner certificatePinner) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // The read timeout is 10 s and the write timeout 15 s; the connect timeout is left at
        // OkHttp's default.
        clientBuilder.readTimeout(10000L, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(15000L, TimeUnit.MILLISECONDS);
        clientBuilder.certificatePinner(certificatePinner);
        return clientBuilder.build();
    }

    /**
     * Blocks the calling thread and reads the whole body into a String before closing it. An
     * IOException becomes a ConnectException holding only its message, so callers see every
     * transport failure, timeouts included, as a connect error.
     */
    private HttpResponse execute(Request httpRequest) throws ConnectException {
        try {
            Response response = client.newCall(httpRequest).execute();
            ResponseBody body = response.body();
            HttpResponse httpResponse = new HttpResponse(response.code(), body == null ? null : body.string());
            if (body != null) {
                body.close();
            }
            return httpResponse;
        } catch (IOException e) {
            throw new ConnectException(e.getLocalizedMessage());
        }
    }

    @Override
    public HttpResponse post(String url, Map<String, String> headers, String json) throws ConnectException {
        Request.Builder httpRequestBuilder = new Request.Builder();
        HttpUrl.Builder urlBuilder = baseUrl.newBuilder();
        // addPathSegments splits on slashes, so a base path /v1/ plus sessions/start gives
        // /v1/sessions/start.
        urlBuilder.addPathSegments(url);
        httpRequestBuilder.url(urlBuilder.build());
        httpRequestBuilder.headers(Headers.of(headers));
        // The media type names UTF-8, so the JSON string is encoded as UTF-8 bytes.
        httpRequestBuilder.post(RequestBody.create(JSON_MEDIA_TYPE, json));
        return execute(httpRequestBuilder.build());
    }

    @Override
    public HttpResponse postUrl(URL url, Map<String, String> headers, String json) throws ConnectException {
        Request.Builder httpRequestBuilder = new Request.Builder();
        httpRequestBuilder.url(url);
        httpRequestBuilder.headers(Headers.of(headers));
        httpRequestBuilder.post(RequestBody.create(JSON_MEDIA_TYPE, json));
        return execute(httpRequestBuilder.build());
    }

    @Override
    public HttpResponse put(String url, Map<String, String> headers, String json) throws ConnectException {
        Request.Builder httpRequestBuilder = new Request.Builder();
        HttpUrl.Builder urlBuilder = baseUrl.newBuilder();
        urlBuilder.addPathSegments(url);
        httpRequestBuilder.url(urlBuilder.build());
        httpRequestBuilder.headers(Headers.of(headers));
        httpRequestBuilder.put(RequestBody.create(JSON_MEDIA_TYPE, json));
        return execute(httpRequestBuilder.build());
    }
}
