package device;

import android.location.Location;
import android.location.LocationManager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Stand-in for the device's location service, which Robolectric lacks behind LocationManager's
 * test-provider calls: a test provider's location becomes the provider's fix, as on a device. The
 * framework's own addTestProvider overloads (and their argument checks) still run.
 */
@Implements(LocationManager.class)
public class TestProviders extends ShadowLocationManager {
    private final Set<String> testProviders = ConcurrentHashMap.newKeySet();

    @Implementation
    protected void addTestProvider(
            String name, android.location.provider.ProviderProperties properties, Set<String> tags) {
        // The properties and tags are ignored here. On a device they become the test provider's
        // properties.
        testProviders.add(name);
    }

    @Implementation
    protected void setTestProviderEnabled(String name, boolean enabled) {
        checkTestProvider(name);
        setProviderEnabled(name, enabled);
    }

    @Implementation
    protected void setTestProviderLocation(String name, Location location) {
        checkTestProvider(name);
        simulateLocation(new Location(location));
    }

    @Implementation
    protected void removeTestProvider(String name) {
        if (testProviders.remove(name)) {
            setLastKnownLocation(name, null);
        }
    }

    private void checkTestProvider(String name) {
        if (!testProviders.contains(name)) {
            throw new IllegalArgumentException("provider doesn't exist: " + name);
        }
    }
}
