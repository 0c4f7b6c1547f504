/*
 * Exposes device location to the remote side through the Monitor base. onAttach subscribes to
 * permission results and registers five request handlers. onStart asks the provider for updates,
 * which go out as LocationUpdatedMessage and TrackingStatusMessage events, and onStop stops the
 * updates and clears any mocked location. The update, enable-mock and force-permissions handlers
 * check ACCESS_FINE_LOCATION first and, when it is missing, reply with an error or false and
 * report tracking as disabled. Permission prompts and settings screens are posted to the main
 * looper through mainHandler.
 */
package app.location;

import android.Manifest;
import android.annotation.TargetApi;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.cyrarix.sdk.activity.permission.PermissionActivity;
import com.cyrarix.sdk.activity.permission.PermissionRequest;
import com.cyrarix.sdk.activity.permission.PermissionUtils;
import com.cyrarix.sdk.activity.permission.SettingsRequest;

import app.sdk.Monitor;
import app.util.Logger;
import app.rpc.handler.RequestHandler;
import app.rpc.handler.Responder;
import f.a.b.n.a.permission.PermissionListener;
import f.a.b.n.a.permission.PermissionManager;
import f.a.b.n.a.permission.PermissionResult;

import location.mock.LocationCallback;
import location.mock.LocationProvider;
import location.mock.MockPermissionException;
import location.mock.ResolutionRequiredException;
import location.request.EnableMockRequest;
import location.request.ForcePermissionsRequest;
import location.request.GetAuthStatusRequest;
import location.request.StopMockingRequest;
import location.request.UpdateLocationRequest;
import location.status.LocationUpdatedMessage;
import location.status.TrackingStatusMessage;

/**
 * Monitor that provides device location and allows mocking it from the server side
 */
public class LocationModule extends Monitor {

  /**
   * Bound to the main looper, so posted runnables run on the UI thread whichever thread the
   * request handlers are called on.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Turns provider callbacks into outgoing events: each fix becomes a LocationUpdatedMessage, and
   * each provider availability change becomes a TrackingStatusMessage carrying the same flag.
   */
  private final LocationCallback locationListener = new LocationCallback() {
    @Override
    public void onLocation(Location location) {
      Logger.info("onLocationUpdated %s", location);
      sendEvent(new LocationUpdatedMessage(location));
    }

    @Override
    public void onProviderStatus(boolean enabled) {
      Logger.info("onLocationAvailability %s", enabled);
      sendEvent(new TrackingStatusMessage(enabled));
    }
  };

  /**
   * Added in onAttach; results for any request code other than 241, the code used in
   * requestLocationPermission, are ignored.
   */
  private final PermissionListener permissionListener = new PermissionListener() {
    @Override
    public void onDenied(int requestCode) {
      // 241 is the request code of the location permission request
      if (241 == requestCode) {
        sendEvent(new TrackingStatusMessage(false));
      }
    }

    @Override
    public void onGranted(PermissionResult permissionResult) {
      // Calls onStart directly, so location updates are requested right after the grant, and only
      // then reports tracking as enabled.
      if (241 == permissionResult.requestCode) {
        onStart();
        sendEvent(new TrackingStatusMessage(true));
      }
    }
  };

  private final LocationProvider locationProvider;

  public LocationModule(LocationProvider provider) {
    locationProvider = provider;
  }

  /**
   * The exception is final so the runnable can capture it; its pendingIntent is handed to
   * PermissionActivity on the main thread.
   */
  private void showLocationResolution(final ResolutionRequiredException ex) {
    post(new Runnable() {
      @Override
      public void run() {
        PermissionActivity.startLocationSettings(getContext(), ex.pendingIntent);
      }
    });
  }

  private void post(Runnable runnable) {
    mainHandler.post(runnable);
  }

  /**
   * Only fine location counts; coarse permission alone makes this false.
   */
  private boolean hasLocationPermission() {
    return PermissionUtils.hasPermissions(getContext(),
        new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
  }

  /**
   * Used when the provider refuses to mock; opens Android's developer settings with a message
   * asking the user to pick this app as the mock location app.
   */
  private void showMockLocationSettings() {
    post(new Runnable() {
      @Override
      public void run() {
        PermissionActivity.startSettingsRequest(getContext(),
            new SettingsRequest("Mock location is disabled",
                "To mock location you should open developer settings (Mock location app) and " +
                    "select your app",
                Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
      }
    });
  }

  /**
   * Runtime permission requests exist from API 23 (M); the request uses code 241 so that
   * permissionListener recognizes its result.
   */
  @TargetApi(Build.VERSION_CODES.M)
  private void requestLocationPermission() {
    PermissionRequest request = new PermissionRequest("LocationMonitor can't work correctly " +
        "without\n" +
        Manifest.permission.ACCESS_FINE_LOCATION + "\n" + " permissions",
        241, Manifest.permission.ACCESS_FINE_LOCATION);
    // ask for permissions
    PermissionManager.launch(getContext(), request);
  }

  private void registerHandlers() {
    // Reports the current permission state and has no other effect.
    registerRequestHandler(GetAuthStatusRequest.class,
        new RequestHandler<GetAuthStatusRequest, GetAuthStatusRequest.GetAuthStatusResponse>() {
          @Override
          public void handle(int id, GetAuthStatusRequest event,
                             Responder<GetAuthStatusRequest.GetAuthStatusResponse> callback) {
            callback.respond(
                new GetAuthStatusRequest.GetAuthStatusResponse(hasLocationPermission()));
          }
        });

    registerRequestHandler(ForcePermissionsRequest.class,
        new RequestHandler<ForcePermissionsRequest, ForcePermissionsRequest.ForcePermissionsResponse>() {
          @Override
          public void handle(int id, ForcePermissionsRequest event,
                             Responder<ForcePermissionsRequest.ForcePermissionsResponse> callback) {
            // With permission, answers true and announces tracking at once; without it, answers
            // false and only then prompts, so the real outcome arrives later as a
            // TrackingStatusMessage from permissionListener.
            if (hasLocationPermission()) {
              callback.respond(new ForcePermissionsRequest.ForcePermissionsResponse(true));
              // notify tracking status
              sendEvent(new TrackingStatusMessage(true));
            } else {
              // return not success and ask for permission
              callback.respond(new ForcePermissionsRequest.ForcePermissionsResponse(false));
              // Posted, so the prompt opens on the main thread after the false response has
              // already been sent.
              post(new Runnable() {
                @Override
                public void run() {
                  requestLocationPermission();
                }
              });
            }
          }
        });

    registerRequestHandler(UpdateLocationRequest.class,
        new RequestHandler<UpdateLocationRequest, UpdateLocationRequest.UpdateLocationResponse>() {
          @Override
          public void handle(int id, UpdateLocationRequest event,
                             Responder<UpdateLocationRequest.UpdateLocationResponse> callback) {
            if (hasLocationPermission()) {
              // Starts as null, so a ResolutionRequiredException leaves it null: the settings
              // resolution is shown and the request still fails with the same error as when the
              // provider returns null.
              Location location = null;
              try {
                location = locationProvider.getCurrentLocation();
              } catch (ResolutionRequiredException ex) {
                showLocationResolution(ex);
              }
              if (location == null) {
                callback.error("Doesn't have last location");
              } else {
                callback.respond(new UpdateLocationRequest.UpdateLocationResponse(location));
              }
            } else {
              // Unlike the force-permissions handler, this path reports the failure without
              // prompting for the permission.
              callback.error("Doesn't have location permissions");
              sendEvent(new TrackingStatusMessage(false));
            }
          }
        });

    registerRequestHandler(EnableMockRequest.class,
        new RequestHandler<EnableMockRequest, EnableMockRequest.EnableMockResponse>() {
          @Override
          public void handle(int id, EnableMockRequest request,
                             Responder<EnableMockRequest.EnableMockResponse> callback) {
            if (hasLocationPermission()) {
              try {
                // The whole request is handed to the provider; a MockPermissionException opens the
                // developer settings and fails the call with that exception.
                locationProvider.setMockLocation(request);
                callback.respond(new EnableMockRequest.EnableMockResponse(true));
              } catch (MockPermissionException ex) {
                showMockLocationSettings();
                callback.fail(ex);
              }
            } else {
              sendEvent(new TrackingStatusMessage(false));
              callback.error("Doesn't have location permissions");
            }
          }
        });

    registerRequestHandler(StopMockingRequest.class,
        new RequestHandler<StopMockingRequest, StopMockingRequest.StopMockingResponse>() {
          @Override
          public void handle(int id, StopMockingRequest request,
                             Responder<StopMockingRequest.StopMockingResponse> callback) {
            // No permission check here: the mock is reset and the response is always true.
            locationProvider.resetMockLocation();
            callback.respond(new StopMockingRequest.StopMockingResponse(true));
          }
        });
  }

  @Override
  public String getId() {
    return "location";
  }

  @Override
  protected void onAttach() {
    // The listener is added before the handlers are registered, so a prompt started by a
    // force-permissions request already has a listener for its result.
    PermissionManager.getInstance().addListener(permissionListener);
    registerHandlers();
  }

  @Override
  protected void onStart() {
    // From here on, every location fix and provider status change is sent as an event.
    locationProvider.requestUpdates(locationListener);
  }

  /**
   * Clearing the mock together with stopping the updates means that no location set through
   * EnableMockRequest outlives the stop.
   */
  @Override
  protected void onStop() {
    // unregister updates
    locationProvider.stopUpdates();
    // also reset the mocked location
    locationProvider.resetMockLocation();
  }

}
