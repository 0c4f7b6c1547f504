/*
 * Value object for one request with final fields, serialized by Jackson under the shown property
 * names except sizes, which is ignored. Instances come only from HttpRequestBuilder.build, which
 * requires url, uid and method. toBuilder and withBody copy an instance into a new builder to
 * derive a changed one.
 */
package app.http;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.http.timing.HttpSizes;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.msgpack.core.Preconditions;

public class HttpRequest {
    @JsonProperty("uid") private final String uid;
    @JsonProperty("url") private final String url;
    @JsonProperty("method") private final String method;
    @JsonProperty("body") private final byte[] body;
    @JsonProperty("headers") private final Map<String, String> headers;
    @JsonIgnore private final HttpSizes sizes;

    /**
     * Copies the builder's header map, so later addHeaders calls on the same builder do not reach
     * this request; the body array is kept by reference.
     */
    private HttpRequest(HttpRequestBuilder builder) {
        uid = builder.uid;
        url = builder.url;
        method = builder.method;
        body = builder.body;
        headers = new HashMap<>(builder.headers);
        sizes = builder.sizes;
    }

    /**
     * Returns a new request with all other fields equal; HttpPlugin calls it with an empty array
     * after storing the real body.
     */
    public HttpRequest withBody(byte[] body) {
        return this.toBuilder().setBody(body).build();
    }

    public byte[] getBody() {
        return body;
    }

    /**
     * Returns this request's own map rather than a copy, so a caller that changes it changes the
     * request.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getMethod() {
        return method;
    }

    public HttpSizes getSizes() {
        return sizes;
    }

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public HttpRequestBuilder toBuilder() {
        return new HttpRequestBuilder(this);
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so an instance of a subclass never equals an HttpRequest.
        if (o == null || HttpRequest.class != o.getClass()) return false;

        HttpRequest that = (HttpRequest) o;

        // uid, url and method are dereferenced without null checks because build() rejects a null
        // for each; the body is compared by content.
        if (!uid.equals(that.uid)) return false;
        if (!url.equals(that.url)) return false;
        if (!method.equals(that.method)) return false;
        if (!Arrays.equals(body, that.body)) return false;
        if (!headers.equals(that.headers)) return false;
        return sizes != null ? sizes.equals(that.sizes) : that.sizes == null;
    }

    /**
     * Combines the same fields as equals with the 31 multiplier, hashing the body by content so
     * equal requests hash alike.
     */
    @Override public int hashCode() {
        int result = uid.hashCode();
        result = 31 * result + url.hashCode();
        result = 31 * result + method.hashCode();
        result = 31 * result + Arrays.hashCode(body);
        result = 31 * result + headers.hashCode();
        result = 31 * result + (sizes != null ? sizes.hashCode() : 0);
        return result;
    }

    @Override public String toString() {
        return "HttpRequest{" +
                "uid='" + uid + '\'' +
                ", url='" + url + '\'' +
                ", method='" + method + '\'' +
                ", body=" + Arrays.toString(body) +
                ", headers=" + headers +
                ", sizes=" + sizes +
                '}';
    }

    /**
     * Builder implementation
     */
    public static class HttpRequestBuilder {
        private String uid;
        private String url;
        private String method;
        private byte[] body;
        /**
         * Starts empty so addHeaders can merge into it; a request built without headers has an
         * empty map, not null.
         */
        private Map<String, String> headers = new HashMap<>();
        private HttpSizes sizes;

        public HttpRequestBuilder() {
        }

        public HttpRequestBuilder(HttpRequest request) {
            this.uid = request.getUid();
            this.url = request.getUrl();
            this.method = request.getMethod();
            this.body = request.getBody();
            // The new builder copies the source's header map, so addHeaders on it leaves the
            // original request's headers unchanged.
            this.headers = new HashMap<>(request.getHeaders());
            this.sizes = request.getSizes();
        }

        public HttpRequestBuilder setUid(String uid) {
            Preconditions.checkNotNull(uid, "uid can't be null");
            this.uid = uid;
            return this;
        }

        /**
         * Method and body are set together. The body may be null, but the method must be non-null
         * and non-empty, so "" fails the argument check.
         */
        public HttpRequestBuilder setMethod(String m, byte[] body) {
            Preconditions.checkNotNull(m, "method can't be null");
            Preconditions.checkArgument(m.length() > 0, "method can't be empty");
            this.method = m;
            this.body = body;
            return this;
        }

        /**
         * Merges into the current map; a key that is already present is overwritten by the new
         * value.
         */
        public HttpRequestBuilder addHeaders(Map<String, String> h) {
            Preconditions.checkNotNull(h, "headers can't be null");
            this.headers.putAll(h);
            return this;
        }

        /**
         * Replaces only the body and leaves the method as it is; null is accepted.
         */
        public HttpRequestBuilder setBody(byte[] body) {
            this.body = body;
            return this;
        }

        /**
         * Only url, uid and method are required, while body and sizes may stay null; a missing
         * required field fails the state check.
         */
        public HttpRequest build() {
            Preconditions.checkState(url != null, "url can't be null");
            Preconditions.checkState(uid != null, "uid can't be null");
            Preconditions.checkState(method != null, "method can't be null");
            return new HttpRequest(this);
        }

        public HttpRequestBuilder setUrl(String url) {
            Preconditions.checkNotNull(url, "url can't be null");
            this.url = url;
            return this;
        }
    }
}
