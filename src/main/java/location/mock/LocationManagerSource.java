/*
 * Supplies locations through the platform LocationManager and mocks them by registering test
 * providers. setMockLocation builds one mock fix for each name in providers, registers and enables
 * a test provider for each, and hands the fixes to a ReplayTask that re-sends them with a fresh
 * time on a timer thread every configured interval. resetMockLocation stops that task and removes
 * the test providers; both methods are synchronized because the timer thread may call
 * resetMockLocation. Real and mock fixes reach the caller's LocationCallback through one listener
 * on the main looper.
 */
package location.mock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import location.request.EnableMockRequest;
import app.util.Logger;

@SuppressLint("MissingPermission")
public class LocationManagerSource implements LocationProvider{
  private final Context context;
  private final LocationManager locationManager;
  /**
   * Coarse accuracy criteria, used to pick the best provider, to request updates, and as the
   * accuracy of every test provider.
   */
  private final Criteria criteria;
  private final Looper mainLooper = Looper.getMainLooper();
  private final MockConfig mockConfig;
  /**
   * Provider names to mock: GPS, network and fused. A HashSet, so the order in which they are
   * registered is not fixed.
   */
  private final Set<String> providers = new HashSet<>();
  private LocationCallback callback;
  /**
   * True from a successful setMockLocation until the next resetMockLocation; while true, a new
   * mock reuses the running ReplayTask.
   */
  private boolean mockActive;
  private ReplayTask mockTask;

  /**
   * One listener instance shared by all update requests, so removeUpdates in stopUpdates removes
   * all of them.
   */
  private final LocationListener locationListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      deliverLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
      if (callback != null) {
        callback.onProviderStatus(true);
      }
    }

    @Override
    public void onProviderDisabled(String provider) {
      if (callback != null) {
        callback.onProviderStatus(false);
      }
    }
  };

  private void deliverLocation(Location location) {
    if (callback != null) {
      callback.onLocation(location);
    }
  }

  public LocationManagerSource(Context context) {
    // The default config gives a 1000 ms interval and an accuracy of 0.
    this(context, MockConfig.builder().build());
  }

  public LocationManagerSource(Context context, MockConfig config) {
    this.mockConfig = config;
    providers.add(LocationManager.GPS_PROVIDER);
    providers.add(LocationManager.NETWORK_PROVIDER);
    providers.add("fused");
    this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    Criteria criteria = new Criteria();
    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
    this.criteria = criteria;
    this.context = context;
  }

  private void clearTestProviders() {
    for (String provider : providers) {
      // Every existing provider is cleared, so a disabled test provider is removed too.
      if (locationManager.getAllProviders().contains(provider)) {
        try {
          locationManager.clearTestProviderLocation(provider);
          // The fix is cleared before the provider is removed; a failure is logged and the loop
          // goes on to the next provider.
          locationManager.removeTestProvider(provider);
        } catch (IllegalArgumentException | SecurityException e) {
          Logger.error(e);
        }
      }
    }
  }

  @Override
  public void stopUpdates() {
    locationManager.removeUpdates(locationListener);
    this.callback = null;
  }

  @Override
  public synchronized void setMockLocation(EnableMockRequest request) {
    MockPermissionChecker.ensureMockPermitted(context);
    final List<Location> locations = new ArrayList<>(providers.size());
    for (String providerName : providers) {
      // One fix per provider name, each carrying the same request values and mockID.
      locations.add(request.toLocation(providerName));
    }
    try {
      for (Location location : locations) {
        try {
          // Flags: no network, satellite, cell or cost, no altitude, supports speed and bearing,
          // low power, coarse accuracy.
          locationManager.addTestProvider(location.getProvider(),
              false, false, false, false, false,
              true, true, Criteria.POWER_LOW, criteria.getAccuracy());
          locationManager.setTestProviderEnabled(location.getProvider(), true);
          locationManager.setTestProviderLocation(location.getProvider(), location);
        } catch (IllegalArgumentException e) {
          // Any IllegalArgumentException removes every test provider registered so far and is
          // rethrown unchanged.
          resetMockLocation();
          Logger.error(e);
          throw e;
        }
      }
    } catch (SecurityException e) {
      // A SecurityException means this app may not mock; state is reset and the checked
      // MockPermissionException is thrown undeclared.
      resetMockLocation();
      throw sneakyThrow(new MockPermissionException());
    }
    if (!mockActive) {
      // A new task is created only when mocking was off and no earlier task is still running; its
      // first run starts at once.
      if (mockTask == null || !mockTask.running.get()) {
        mockTask = new ReplayTask();
        mockTask.schedule(mockConfig.getInterval());
      }
    }
    // Replacing the fixes lets a new mock take effect on the next tick without a new timer.
    mockTask.setLocations(locations);
    // One immediate update through the listener, so the caller sees the mock without waiting for
    // the periodic updates.
    locationManager.requestSingleUpdate(criteria, locationListener, mainLooper);
    mockActive = true;
  }

  @Override
  public void requestUpdates(LocationCallback callback) {
    // Minimum time is the config interval and minimum distance is the config accuracy: 1000 ms and
    // 0 m by default.
    locationManager.requestLocationUpdates(mockConfig.getInterval(), mockConfig.getAccuracy(),
        criteria, locationListener, mainLooper);
    this.callback = callback;
  }

  @Override
  public synchronized void resetMockLocation() {
    if (this.mockTask != null) {
      this.mockTask.stop();
      // A stopped task's timer is cancelled and cannot be reused, so the next mock builds a new
      // task.
      this.mockTask = null;
    }
    clearTestProviders();
    mockActive = false;
    // Asks for a fresh fix so the caller moves off the mock position.
    locationManager.requestSingleUpdate(criteria, locationListener, mainLooper);
  }

  @SuppressLint("MissingPermission")
  @Override
  public Location getCurrentLocation() {
    // getBestProvider may return null when no provider is enabled; then there is no location.
    String provider = locationManager.getBestProvider(criteria, true);
    return provider == null ? null : locationManager.getLastKnownLocation(provider);
  }

  // Throws a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site, so no throws clause is required, yet the
    // object thrown keeps its checked type.
    throw (T) thrown;
  }

  private class ReplayTask extends TimerTask {
    /**
     * Set true by the first run on the timer thread; cleared only by cancel.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Copy-on-write, so setLocations on the caller thread can replace entries while run iterates
     * on the timer thread.
     */
    private final Set<Location> mockLocations = new CopyOnWriteArraySet<>();
    private Timer timer = new Timer();

    @Override
    public boolean cancel() {
      // Clears the fixes and marks the task not running before cancelling; resetMockLocation calls
      // stop instead, which ends the whole timer.
      mockLocations.clear();
      running.set(false);
      return super.cancel();
    }

    public void stop() {
      mockLocations.clear();
      timer.cancel();
    }

    public void schedule(long period) {
      // Starts immediately and repeats every period milliseconds; a TimerTask can be scheduled only
      // once.
      timer.schedule(this, 0, period);
    }

    @Override
    public void run() {
      running.set(true);
      try {
        for (Location location : mockLocations) {
          // A fresh time on each tick keeps the repeated fix current.
          location.setTime(System.currentTimeMillis());
          // Providers that are disabled are skipped instead of being set.
          if (locationManager.isProviderEnabled(location.getProvider())) {
            locationManager.setTestProviderLocation(location.getProvider(), location);
          }
        }
      } catch (SecurityException e) {
        // Losing mock permission mid-run tears the mock down from the timer thread, and
        // resetMockLocation then cancels this task's own timer.
        resetMockLocation();
      }
    }

    void setLocations(List<Location> locations) {
      // Old fixes are removed before the new ones are added.
      mockLocations.clear();
      mockLocations.addAll(locations);
    }
  }
}
