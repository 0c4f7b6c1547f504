/*
 * Supplies locations and mock fixes through the Google Play services fused provider.
 * requestUpdates registers one shared fused callback on the main looper and stores the caller's
 * LocationCallback; every fix and availability change funnels through that callback into
 * deliverLocation or onProviderStatus. setMockLocation turns on mock mode, pushes the mock fix and
 * remembers it in lastMockLocation, so later fixes at the same coordinates carry its mock id.
 * resetMockLocation clears that fix, leaves mock mode and redelivers the last known fix.
 * getCurrentLocation blocks its thread until a settings check and a last-location read complete.
 */
package location.mock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import location.request.EnableMockRequest;
import app.util.Logger;

@SuppressLint("MissingPermission")
public class FusedLocationSource implements LocationProvider {
  private final Context context;
  private final FusedLocationProviderClient fusedClient;
  private final SettingsClient settingsClient;
  private final LocationRequest locationRequest;
  /**
   * Set by requestUpdates and cleared by stopUpdates; while null, fixes and availability changes
   * are dropped.
   */
  private LocationCallback callback;
  /**
   * Last fix sent in mock mode, or null when no mock is active; deliverLocation reads it to tag
   * matching fixes.
   */
  private Location lastMockLocation;

  /**
   * One listener instance, so removeLocationUpdates in stopUpdates finds the registration made by
   * requestUpdates.
   */
  private final com.google.android.gms.location.LocationCallback fusedCallback =
      new com.google.android.gms.location.LocationCallback() {
    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
      super.onLocationAvailability(locationAvailability);
      if (callback != null) {
        callback.onProviderStatus(locationAvailability.isLocationAvailable());
      }
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
      super.onLocationResult(locationResult);
      // Only the newest fix of a result is passed on; any earlier ones in the same result are
      // skipped.
      deliverLocation(locationResult.getLastLocation());
    }
  };

  public FusedLocationSource(Context context) {
    this.fusedClient = LocationServices.getFusedLocationProviderClient(context);
    this.settingsClient = LocationServices.getSettingsClient(context);
    LocationRequest request = new LocationRequest();
    // Asks for a fix about every 1500 ms at high accuracy; a fastest interval of 0 accepts fixes
    // as often as any other request produces them.
    request.setInterval(1500L);
    request.setFastestInterval(0L);
    request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    this.locationRequest = request;
    this.context = context;
  }

  private void deliverLocation(Location location) {
    if (callback != null) {
      // An update at the mocked coordinates keeps the mock id of the mocked location.
      if (lastMockLocation != null
          && location.getLongitude() == lastMockLocation.getLongitude()
          && location.getLatitude() == lastMockLocation.getLatitude()) {
        // The coordinates must be equal as doubles. The copied id replaces any mockID the incoming
        // fix already had, and may be null if the request carried none.
        String mockId = lastMockLocation.getExtras().getString("mockID");
        location.getExtras().putString("mockID", mockId);
      }
      callback.onLocation(location);
    }
  }

  @Override
  public void stopUpdates() {
    // Uses the same fusedCallback instance that requestUpdates registered; the caller's callback
    // is then dropped, so any late fix is discarded.
    fusedClient.removeLocationUpdates(fusedCallback);
    callback = null;
  }

  @Override
  public void setMockLocation(EnableMockRequest mockOptions) {
    // Throws MockPermissionException, undeclared, before mock mode is touched when this app may
    // not mock.
    MockPermissionChecker.ensureMockPermitted(context);
    final Location mockLocation = mockOptions.toLocation(LocationManager.GPS_PROVIDER);
    fusedClient.setMockMode(true)
        .continueWithTask(new Continuation<Void, Task<Void>>() {
      @Override
      public Task<Void> then(Task<Void> task) {
        // Stored before the fix is pushed, so the update that this push causes already finds the
        // mock to tag.
        lastMockLocation = mockLocation;
        return fusedClient.setMockLocation(mockLocation);
      }
    })
        .continueWithTask(new Continuation<Void, Task<Void>>() {
      @Override
      public Task<Void> then(Task<Void> task) {
        // Flushing sends any batched fixes to registered listeners right away.
        return fusedClient.flushLocations();
      }
    })
        .addOnFailureListener(new OnFailureListener() {
          @Override
          public void onFailure(Exception e) {
            // Failures are only logged; the caller is not told.
            Logger.info("Mock location request is failed");
            Logger.error(e);
          }
        });
  }

  @Override
  public void requestUpdates(LocationCallback callback) {
    // Fixes arrive on the main looper, so fusedCallback and deliverLocation run on the main
    // thread.
    Task<Void> task = fusedClient.requestLocationUpdates(locationRequest, fusedCallback, Looper.getMainLooper());
    task.addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(Exception e) {
        Logger.info("Request location updates is failed");
        Logger.error(e);
      }
    });
    task.addOnSuccessListener(new OnSuccessListener<Void>() {
      @Override
      public void onSuccess(Void v) {
        Logger.info("Request location updates is success");
      }
    });
    // Fixes arriving before this assignment find no callback and are dropped by deliverLocation.
    this.callback = callback;
  }

  @Override
  public void resetMockLocation() {
    // Cleared first so the fix delivered below is not given the old mock id.
    lastMockLocation = null;
    fusedClient.setMockMode(false)
        .continueWithTask(new Continuation<Void, Task<Void>>() {
          @Override
          public Task<Void> then(Task<Void> task) {
            return fusedClient.flushLocations();
          }
        })
        .continueWithTask(new Continuation<Void, Task<Location>>() {
          @Override
          public Task<Location> then(Task<Void> task) {
            // Reads the last known fix once mock mode is off; it may be null, which the listener
            // below skips.
            return fusedClient.getLastLocation();
          }
        })
        .addOnSuccessListener(new OnSuccessListener<Location>() {
          @Override
          public void onSuccess(Location location) {
            if (location != null ) {
              // Sends a real fix to the caller at once, so it does not keep showing the mock
              // position until the next update.
              deliverLocation(location);
            }
          }
        });
  }

  @Override
  public Location getCurrentLocation() throws ResolutionRequiredException {

    // The result and the exception pass from the task listeners to the waiting thread; the latch
    // is counted down once, on success or on failure.
    final AtomicReference<Location> result = new AtomicReference<>();
    final AtomicReference<ResolutionRequiredException> exception = new AtomicReference<>();
    final CountDownLatch latch = new CountDownLatch(1);
    // Settings are checked against the same high-accuracy request used for updates; the last known
    // fix is read only when they satisfy it.
    Task<Location> task = settingsClient
        .checkLocationSettings(new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build())
        .continueWithTask(new Continuation<LocationSettingsResponse, Task<Location>>() {
          @Override
          public Task<Location> then(Task<LocationSettingsResponse> task) throws ResolutionRequiredException {
            try {
              // getResult rethrows a ResolvableApiException failure as that type; any other
              // failure is thrown as RuntimeExecutionException and fails the task as it is.
              task.getResult(ResolvableApiException.class);
              return fusedClient.getLastLocation();
            } catch (ResolvableApiException exception) {
              // Wraps the resolution intent so the caller can ask the user to change location
              // settings.
              throw new ResolutionRequiredException(exception.getResolution());
            }
          }
        });
    task.addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(Exception e) {
        Logger.error(e);
        // Only a settings resolution reaches the caller as an exception; any other failure ends
        // with a null result.
        if (e instanceof ResolutionRequiredException) {
          exception.set((ResolutionRequiredException) e);
        }
        latch.countDown();
      }
    });
    task.addOnSuccessListener(new OnSuccessListener<Location>() {
      @Override
      public void onSuccess(Location location) {
        result.set(location);
        latch.countDown();
      }
    });
    try {
      // Waits with no timeout. The listeners run on the main thread, so this must be called from
      // another thread or the latch is never released.
      latch.await();
    } catch (InterruptedException e) {
      // On interrupt the flag is restored and the method returns whatever was set so far, possibly
      // null.
      Thread.currentThread().interrupt();
    }
    if (exception.get() != null) {
      // Example: location is off but resolvable, so checkLocationSettings fails, the continuation
      // throws ResolutionRequiredException, onFailure stores it, and it is thrown here.
      throw exception.get();
    } else {
      return result.get();
    }
  }
}
