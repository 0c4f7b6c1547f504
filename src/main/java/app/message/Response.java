/*
 * Immutable reply record that Jackson writes with four named fields: the id of the request it
 * answers, a success flag, any result data and an error message. The constructor takes them in
 * that order and does not check them.
 */
package app.message;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Response {
    @JsonProperty("requestId")
    public final int requestId;
    @JsonProperty("success")
    public final boolean success;
    @JsonProperty("data")
    public final Object data;
    @JsonProperty("error")
    public final String error;

    public Response(int requestId, boolean success, Object data, String error) {
        this.requestId = requestId;
        this.success = success;
        this.data = data;
        this.error = error;
    }
}
