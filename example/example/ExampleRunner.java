package example;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.cyrarix.sdk.activity.permission.PermissionActivity;

import device.TestProviders;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example app for example.seconds (default 60) with its activity resumed, and plays the
 * device and the user: it sends the battery's state, and every permission the SDK asks for through
 * PermissionActivity is granted.
 * Not a test: run it with mvn test -Dtest=ExampleRunner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class, shadows = TestProviders.class)
public class ExampleRunner {

    /**
     * The Application is created before the test instance, so the log goes to the file from here.
     */
    @BeforeClass
    public static void logToFile() throws IOException {
        // The LOGCAT_FILE environment variable picks the log file, else target/logcat.txt under
        // the working directory.
        String path = System.getenv("LOGCAT_FILE") != null ? System.getenv("LOGCAT_FILE") : "target/logcat.txt";
        File file = new File(path).getAbsoluteFile();
        // The directory must exist before the stream opens the file.
        file.getParentFile().mkdirs();
        // Opened for append, so runs add to one file; autoflush puts each line in the file at
        // once.
        ShadowLog.stream = new PrintStream(new FileOutputStream(file, true), true);
        // The SDK's frame monitor asks for each next frame; unpaused, Robolectric draws frames back
        // to back and the main looper is never idle. Paused, a frame comes every 16 ms of clock.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApplication = shadowOf(application);
        // setup takes the activity through create, start and resume, so the app counts as in the
        // foreground.
        Robolectric.buildActivity(ExampleActivity.class).setup();
        // A device always holds the sticky battery broadcast, Robolectric none: the runner sends it.
        application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 295));

        // System.currentTimeMillis reads Robolectric's clock here; Instant.now reads the real one,
        // and the main looper's clock is moved along with it.
        Instant end = Instant.now().plusSeconds(Long.getLong("example.seconds", 60));
        Instant last = Instant.now();
        // Each pass sleeps 50 ms of real time, then moves the main looper by exactly the real time
        // that passed, so delayed tasks fire in step with the wall clock.
        while (Instant.now().isBefore(end)) {
            Thread.sleep(50);
            Instant now = Instant.now();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.between(last, now));
            last = now;

            // Takes one started activity off the queue per pass; any that is not
            // PermissionActivity is dropped.
            Intent intent = shadowApplication.getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && PermissionActivity.class.getName().equals(intent.getComponent().getClassName())) {
                grant(shadowApplication, intent);
            }
        }
    }

    /**
     * Opens the PermissionActivity, grants what it requested and lets it finish.
     */
    private void grant(ShadowApplication shadowApplication, Intent intent) {
        ActivityController<PermissionActivity> controller =
                Robolectric.buildActivity(PermissionActivity.class, intent).setup();
        PermissionActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Null when the activity asked for nothing while being set up; nothing is granted then.
        if (request != null) {
            String[] permissions = request.requestedPermissions;
            // Granting on the application makes later permission checks pass as well as this one
            // callback.
            shadowApplication.grantPermissions(permissions);
            int[] results = new int[permissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, permissions, results);
            System.out.println("Example: granted " + Arrays.toString(permissions));
        }
        // Torn down only once it finishes itself; otherwise it stays in the state setup left it
        // in.
        if (activity.isFinishing()) {
            controller.pause().stop().destroy();
        }
    }
}
