/*
 * Request of type location-monitor.update-location with no fields; its response is the
 * LocationSnapshot of a given Location, including its mock flag and id.
 */
package location.request;

import android.location.Location;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.RequestType;

import location.model.LocationSnapshot;

@RequestType("location-monitor.update-location")
public class UpdateLocationRequest implements AnsRequest<UpdateLocationRequest.UpdateLocationResponse> {

  public static class UpdateLocationResponse extends LocationSnapshot {
    public UpdateLocationResponse(Location location) {
      super(location);
    }
  }
}
