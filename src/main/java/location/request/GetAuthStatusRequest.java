/*
 * Request of type location-monitor.get-auth-status with no fields; its response reports, under the
 * JSON key location, whether location is enabled.
 */
package location.request;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.RequestType;
import com.fasterxml.jackson.annotation.JsonProperty;

@RequestType("location-monitor.get-auth-status")
public class GetAuthStatusRequest implements AnsRequest<GetAuthStatusRequest.GetAuthStatusResponse> {

  public static class GetAuthStatusResponse {
    @JsonProperty("location")
    boolean locationEnabled;

    public GetAuthStatusResponse(boolean locationEnabled) {
      this.locationEnabled = locationEnabled;
    }
  }
}
