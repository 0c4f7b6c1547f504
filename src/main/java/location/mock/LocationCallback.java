/*
 * Receives fixes and provider on or off changes from a LocationProvider.
 */
package location.mock;

import android.location.Location;

public interface LocationCallback {
    void onLocation(Location location);
    void onProviderStatus(boolean isEnabled);
}
