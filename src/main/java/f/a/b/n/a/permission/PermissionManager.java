/*
 * Process-wide singleton that starts the permission activity and fans out permission results to
 * registered listeners. onPermissionsResult reduces the grant codes to one verdict and forwards it
 * through a dispatcher that calls every listener in turn. The static launch method does not touch
 * the instance.
 */
package f.a.b.n.a.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import com.cyrarix.sdk.activity.permission.PermissionActivity;
import com.cyrarix.sdk.activity.permission.PermissionRequest;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

public class PermissionManager {
    /**
     * The dispatcher is itself a PermissionListener, so one call on it reaches every registered
     * listener.
     */
    private final ListenerDispatcher dispatcher = new ListenerDispatcher();

    /**
     * InstanceHolder is initialised on first use, and JVM class initialisation creates exactly one
     * instance.
     */
    public static PermissionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static void launch(final Context context, final PermissionRequest request) {
        PermissionActivity.startPermissionRequest(context, request);
    }

    public void onPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Granted only when every permission was granted; an empty array counts as denied.
        boolean granted = grantResults.length > 0;
        // For example, [GRANTED, DENIED] ends false and goes to onDenied.
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            // PermissionResult is built from the permissions array and the code, but it stores
            // only the code.
            dispatcher.onGranted(new PermissionResult(permissions, requestCode));
        } else {
            dispatcher.onDenied(requestCode);
        }
    }

    public void addListener(final PermissionListener listener) {
        dispatcher.addListener(listener);
    }

    private static final class ListenerDispatcher implements PermissionListener {

        /**
         * Iteration works on a snapshot, so a listener added during a callback is not called in
         * the loop already running; equal listeners are held once.
         */
        private final Collection<PermissionListener> listeners = new CopyOnWriteArraySet<>();

        private void addListener(final PermissionListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void onDenied(int requestCode) {
            for (PermissionListener listener : listeners) {
                listener.onDenied(requestCode);
            }
        }

        @Override
        public void onGranted(PermissionResult permissionResult) {
            for (PermissionListener listener : listeners) {
                listener.onGranted(permissionResult);
            }
        }
    }

    /**
     * Holder class that defers creating the singleton until getInstance first runs.
     */
    private static final class InstanceHolder {
        private static final PermissionManager INSTANCE = new PermissionManager();
    }
}
