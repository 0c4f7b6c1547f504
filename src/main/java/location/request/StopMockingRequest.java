/*
 * Request of type location-monitor.stop-mocking with no fields; its response reports one boolean
 * under the JSON key success.
 */
package location.request;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.RequestType;
import com.fasterxml.jackson.annotation.JsonProperty;

@RequestType("location-monitor.stop-mocking")
public class StopMockingRequest implements AnsRequest<StopMockingRequest.StopMockingResponse> {

  public static class StopMockingResponse {
    @JsonProperty("success")
    boolean succeeded;

    public StopMockingResponse(boolean succeeded) {
      this.succeeded = succeeded;
    }
  }
}
