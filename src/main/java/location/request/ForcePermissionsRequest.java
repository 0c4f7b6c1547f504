/*
 * Request of type location-monitor.force-permissions with no fields; its response reports one
 * boolean under the JSON key success.
 */
package location.request;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.RequestType;
import com.fasterxml.jackson.annotation.JsonProperty;

@RequestType("location-monitor.force-permissions")
public class ForcePermissionsRequest implements AnsRequest<ForcePermissionsRequest.ForcePermissionsResponse> {

  public static class ForcePermissionsResponse {
    @JsonProperty("success")
    boolean succeeded;

    public ForcePermissionsResponse(boolean succeeded) {
      this.succeeded = succeeded;
    }
  }
}
