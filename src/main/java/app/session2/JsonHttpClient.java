package app.session2;

import j.a0;
import j.b0;
import j.c0;
import j.d0;
import j.g_2;
import j.s;
import j.t;
import j.v;
import j.x;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class JsonHttpClient implements HttpClient {
    /**
     * Request bodies are sent as UTF-8 JSON.
     */
    private static final v JSON_MEDIA_TYPE = v.b("application/json; charset=utf-8");
    private final x client;
    private final t baseUrl;

    public JsonHttpClient(g_2 noAuthInterceptor, String url) {
        // Relative paths in post and put are resolved against this base URL.
        this(createClient(noAuthInterceptor), t.e(url));
    }

    public JsonHttpClient(x client, t baseUrl) {
        this.client = client;
        this.baseUrl = baseUrl;
    }

    private static x createClient(g_2 noAuthInterceptor) {
        x.b clientBuilder = new x.b();
        // Ten second and fifteen second timeouts, both in milliseconds, set on the HTTP client.
        clientBuilder.c(10000L, TimeUnit.MILLISECONDS);
        clientBuilder.d(15000L, TimeUnit.MILLISECONDS);
        clientBuilder.a(noAuthInterceptor);
        return clientBuilder.a();
    }

    private HttpResponse execute(a0 httpRequest) throws ConnectException {
        try {
            // The body is read fully into a string before the response body is closed; a missing
            // body yields a null body string.
            c0 response = client.a(httpRequest).j();
            d0 body = response.a();
            HttpResponse httpResponse = new HttpResponse(response.h(), body == null ? null : body.i());
            if (body != null) {
                body.close();
            }
            return httpResponse;
        } catch (IOException e) {
            // Only the message of the I/O error is kept; its cause and stack are dropped.
            throw new ConnectException(e.getLocalizedMessage());
        }
    }

    @Override
    public HttpResponse post(String url, Map<String, String> headers, String json) throws ConnectException {
        a0.a httpRequestBuilder = new a0.a();
        t.a urlBuilder = baseUrl.i();
        // The path is appended to the base URL rather than replacing it.
        urlBuilder.a(url);
        httpRequestBuilder.a(urlBuilder.a());
        httpRequestBuilder.a(s.a(headers));
        httpRequestBuilder.b(b0.a(JSON_MEDIA_TYPE, json));
        return execute(httpRequestBuilder.a());
    }

    @Override
    public HttpResponse postUrl(URL url, Map<String, String> headers, String json) throws ConnectException {
        a0.a httpRequestBuilder = new a0.a();
        httpRequestBuilder.a(url);
        httpRequestBuilder.a(s.a(headers));
        httpRequestBuilder.a(b0.a(JSON_MEDIA_TYPE, json));
        return execute(httpRequestBuilder.a());
    }

    @Override
    public HttpResponse put(String url, Map<String, String> headers, String json) throws ConnectException {
        a0.a httpRequestBuilder = new a0.a();
        t.a urlBuilder = baseUrl.i();
        urlBuilder.a(url);
        httpRequestBuilder.a(urlBuilder.a());
        httpRequestBuilder.a(s.a(headers));
        httpRequestBuilder.a(b0.a(JSON_MEDIA_TYPE, json));
        return execute(httpRequestBuilder.a());
    }
}
