/*
 * Value object for a completed exchange or its error, linked to its request by requestUid and
 * serialized by Jackson under the shown names. HttpResponseBuilder.build is the only way to create
 * one: it requires requestUid, turns a missing code or tookMs into 0 and stores the headers as an
 * unmodifiable copy. toBuilder and withBody derive changed copies through a builder that takes
 * over every field.
 */
package app.http;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.http.timing.HttpSizes;
import app.http.timing.HttpTimings;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.msgpack.core.Preconditions;

public class HttpResponse {
    @JsonProperty("requestUid") private final String requestUid;
    @JsonProperty("code") private final Integer code;
    /**
     * NON_EMPTY leaves error out of the JSON when it is null or an empty string.
     */
    @JsonProperty("error") @JsonInclude(JsonInclude.Include.NON_EMPTY) private final String error;
    /**
     * Empty arrays are left out as well, so a response that HttpPlugin rebuilt with new byte[0]
     * after caching its body is serialized with no body field.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY) @JsonProperty("body") private final byte[] body;
    @JsonProperty("requestSizes") private final HttpSizes requestSizes;
    @JsonProperty("responseSizes") private final HttpSizes responseSizes;
    @JsonProperty("timings") private final HttpTimings timings;
    @JsonProperty("headers") private final Map<String, String> headers;
    @JsonProperty("tookMs") private final Long tookMs;

    /**
     * Stores every argument as given; build() is the only caller, so code, tookMs and requestUid
     * are never null here.
     */
    private HttpResponse(String requestUid,
                         Integer code,
                         String error,
                         byte[] body,
                         HttpSizes requestSizes,
                         HttpSizes responseSizes,
                         HttpTimings timings,
                         Map<String, String> headers,
                         Long tookMs) {
        this.requestUid = requestUid;
        this.code = code;
        this.error = error;
        this.body = body;
        this.requestSizes = requestSizes;
        this.responseSizes = responseSizes;
        this.timings = timings;
        this.headers = headers;
        this.tookMs = tookMs;
    }

    /**
     * Goes through toBuilder, so the copy keeps every other field and gets a fresh unmodifiable
     * copy of the headers.
     */
    public HttpResponse withBody(byte[] body) {
        return this.toBuilder().setBody(body).build();
    }

    public byte[] getBody() {
        return body;
    }

    public Integer getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    /**
     * Unmodifiable for any built response; to change headers, use toBuilder().addHeaders(...) and
     * build again.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getRequestUid() {
        return requestUid;
    }

    public Long getTookMs() {
        return tookMs;
    }

    public HttpResponseBuilder toBuilder() {
        return new HttpResponseBuilder(this);
    }

    /**
     * tookMs, code and requestUid are compared without null checks because build() always supplies
     * them. The body is compared by content, and the optional fields are compared null-safely.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || HttpResponse.class != o.getClass()) return false;

        HttpResponse that = (HttpResponse) o;

        if (!tookMs.equals(that.tookMs)) return false;
        if (!code.equals(that.code)) return false;
        if (!requestUid.equals(that.requestUid)) return false;
        if (error != null ? !error.equals(that.error) : that.error != null) return false;
        if (!Arrays.equals(body, that.body)) return false;
        if (!headers.equals(that.headers)) return false;
        if (requestSizes != null ? !requestSizes.equals(that.requestSizes) : that.requestSizes != null)
            return false;
        if (responseSizes != null ? !responseSizes.equals(that.responseSizes) : that.responseSizes != null)
            return false;
        return timings != null ? timings.equals(that.timings) : that.timings == null;
    }

    /**
     * Hashes the same fields as equals in the same style, so equal responses give equal hashes.
     */
    @Override public int hashCode() {
        int result = tookMs.hashCode();
        result = 31 * result + code.hashCode();
        result = 31 * result + requestUid.hashCode();
        result = 31 * result + (error != null ? error.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(body);
        result = 31 * result + headers.hashCode();
        result = 31 * result + (requestSizes != null ? requestSizes.hashCode() : 0);
        result = 31 * result + (responseSizes != null ? responseSizes.hashCode() : 0);
        result = 31 * result + (timings != null ? timings.hashCode() : 0);
        return result;
    }

    @Override public String toString() {
        return "HttpResponse{" +
                "tookMs=" + tookMs +
                ", code=" + code +
                ", requestUid='" + requestUid + '\'' +
                ", error='" + error + '\'' +
                ", body=" + Arrays.toString(body) +
                ", headers=" + headers +
                ", requestSizes=" + requestSizes +
                ", responseSizes=" + responseSizes +
                ", timings=" + timings +
                '}';
    }

    /**
     * Builder implementation
     */
    public static final class HttpResponseBuilder {
        private String requestUid;
        private Integer code;
        private String error;
        /**
         * Defaults to an empty array rather than null, so a response built without setBody has a
         * zero-length body that NON_EMPTY omits from JSON.
         */
        private byte[] body = new byte[0];
        private Map<String, String> headers = new HashMap<>();
        private Long tookMs;
        private HttpSizes requestSizes;
        private HttpSizes responseSizes;
        private HttpTimings timings;

        public HttpResponseBuilder() {
        }

        /**
         * Private, so it is reached only through toBuilder; the body array is shared with the
         * source response rather than copied.
         */
        private HttpResponseBuilder(HttpResponse response) {
            this.requestUid = response.requestUid;
            this.code = response.code;
            this.error = response.error;
            // Copies the source's header map, which build() wrapped as unmodifiable, so addHeaders
            // on a builder from toBuilder() works and leaves the source unchanged.
            this.headers = new HashMap<>(response.headers);
            this.body = response.body;
            this.tookMs = response.tookMs;
            this.timings = response.timings;
            this.requestSizes = response.requestSizes;
            this.responseSizes = response.responseSizes;
        }

        /**
         * Rejects negative codes with a state check. The comparison unboxes c, so a null code
         * throws NullPointerException instead.
         */
        public HttpResponseBuilder setCode(Integer c) {
            Preconditions.checkState(c >= 0, "code < 0: " + c);
            this.code = c;
            return this;
        }

        public HttpResponseBuilder setTookMs(Long tookMs) {
            // Zero is allowed for a response that took under a millisecond; build() also stores 0
            // when tookMs was never set.
            Preconditions.checkState(tookMs >= 0L, "tookMs < 0: " + tookMs);
            this.tookMs = tookMs;
            return this;
        }

        /**
         * Not checked: a null or empty error is accepted and is then left out of the JSON.
         */
        public HttpResponseBuilder setError(String error) {
            this.error = error;
            return this;
        }

        /**
         * Merges h into the builder's map; keys that are already present take the values from h.
         */
        public HttpResponseBuilder addHeaders(Map<String, String> h) {
            Preconditions.checkNotNull(h, "headers can't be null");
            this.headers.putAll(h);
            return this;
        }

        /**
         * A null body is accepted and replaces the empty-array default.
         */
        public HttpResponseBuilder setBody(byte[] b) {
            this.body = b;
            return this;
        }

        /**
         * Example: a builder with only requestUid "7" set builds a response with code 0, tookMs 0,
         * an empty body and an empty unmodifiable header map.
         */
        public HttpResponse build() {
            Preconditions.checkState(requestUid != null, "requestUid can't be null");
            int code = this.code != null ? this.code : 0;
            long tookMs = this.tookMs != null ? this.tookMs : 0L;
            // Headers are copied and wrapped as unmodifiable, so later changes to the builder's map
            // do not reach the built response.
            return new HttpResponse(requestUid, code, error, body, requestSizes, responseSizes, timings,
                    Collections.unmodifiableMap(new HashMap<>(headers)), tookMs);
        }

        /**
         * Rejects null at once, while build() checks again for a builder that never called this.
         */
        public HttpResponseBuilder setRequestUid(String reqId) {
            Preconditions.checkNotNull(reqId, "requestUid can't be null");
            this.requestUid = reqId;
            return this;
        }
    }
}
