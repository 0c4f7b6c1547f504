/*
 * Common contract of both sources: start and stop updates to one callback, set or clear a mock
 * fix, read the current fix.
 */
package location.mock;

import android.location.Location;

import location.request.EnableMockRequest;

public interface LocationProvider {
  void stopUpdates();
  void setMockLocation(EnableMockRequest mockOptions) throws MockPermissionException;
  void requestUpdates(LocationCallback callback);
  void resetMockLocation();
  Location getCurrentLocation() throws ResolutionRequiredException;
}
