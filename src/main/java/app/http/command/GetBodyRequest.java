package app.http.command;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.RequestType;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request for a body chunk (usually large) from a single request.
 */
@RequestType("http.get-body")
public class GetBodyRequest implements AnsRequest<GetBodyRequest.Response> {

  // Data

  @JsonProperty("requestUid")
  public String requestUid;

  /**
   * Which kind of body to fetch for requestUid; the values it takes are set by the sender.
   */
  @JsonProperty("httpType")
  public String httpType;

  // Response

  public static class Response {

    @JsonProperty("bytes")
    private final byte[] bytes;

    /**
     * @param bytes body chunk of entire body
     */
    public Response(byte[] bytes) {
      // Holds one chunk of the body; the array is stored as given.
      this.bytes = bytes;
    }
  }

}
