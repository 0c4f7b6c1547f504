package app.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import app.sdk.Inspection;

import com.cyrarix.sdk.activity.permission.PermissionActivity;
import com.cyrarix.sdk.activity.permission.PermissionRequest;
import com.fasterxml.jackson.databind.JsonNode;

import f.a.b.n.a.permission.PermissionListener;
import f.a.b.n.a.permission.PermissionManager;
import f.a.b.n.a.permission.PermissionResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationPermissionTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    @Test
    public void withoutFineLocationItRefusesAsksAndFollowsTheUsersAnswer() throws Exception {
        try (Inspection in = Inspection.connected()) {
            // With no grant, the auth status reports no location.
            assertFalse(in.answer("location-monitor.get-auth-status", "{}").get("data").get("location").asBoolean());

            JsonNode update = in.answer("location-monitor.update-location", "{}");
            assertFalse(update.get("success").asBoolean());
            assertEquals("Doesn't have location permissions", update.get("error").asText());
            assertFalse(trackingStatus(in));

            JsonNode mock = in.answer("location-monitor.enable-mock", "{\"latitude\":1,\"longitude\":2}");
            assertEquals("Doesn't have location permissions", mock.get("error").asText());
            in.poll(line -> false, 1500); // its tracking event goes by, so the next one is the prompt's

            // force-permissions answers false and opens the prompt for fine location, code 241.
            PermissionActivity prompt = forcePermissionsPrompt(in);
            // The prompt asks for exactly one permission, fine location, under request code 241.
            ShadowActivity.PermissionsRequest asked = shadowOf(prompt).getLastRequestedPermission();
            assertArrayEquals(new String[]{FINE}, asked.requestedPermissions);
            assertEquals(241, asked.requestCode);

            // The user denies: tracking is reported off.
            prompt.onRequestPermissionsResult(241, new String[]{FINE}, new int[]{PackageManager.PERMISSION_DENIED});
            // Each answer to the prompt emits a tracking-status event; a denial reports false.
            assertFalse(trackingStatus(in));

            // Asked again, the user grants: tracking is reported on and the status follows.
            prompt = forcePermissionsPrompt(in);
            // The grant is set before the result is delivered, so the app's actual permission
            // agrees with the user's answer when the status is read.
            shadowOf(in.app).grantPermissions(FINE);
            prompt.onRequestPermissionsResult(241, new String[]{FINE}, new int[]{PackageManager.PERMISSION_GRANTED});
            assertTrue(trackingStatus(in));
            assertTrue(in.answer("location-monitor.get-auth-status", "{}").get("data").get("location").asBoolean());

            // With the permission, force-permissions answers true at once and opens nothing.
            assertTrue(in.answer("location-monitor.force-permissions", "{}").get("data").get("success").asBoolean());
            // force-permissions still emits a tracking-status event when it has nothing to ask.
            assertTrue(trackingStatus(in));
            // null means no PermissionActivity was started within about 2 s.
            assertNull(nextPrompt(in));
        }
    }

    @Test
    public void everyAnswerToAPromptReachesTheListeners() {
        List<String> told = new ArrayList<>();
        PermissionManager.getInstance().addListener(new PermissionListener() {
            @Override public void onGranted(PermissionResult result) { told.add("granted " + result.requestCode); }
            @Override public void onDenied(int requestCode) { told.add("denied " + requestCode); }
        });
        Application app = RuntimeEnvironment.getApplication();
        // With the rationale flag set, a denial of a request that has a rationale shows the
        // rationale dialog that the steps below click or cancel.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        String coarse = Manifest.permission.ACCESS_COARSE_LOCATION;
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;

        // Fine granted, coarse denied: the request is denied.
        answer(prompt(app, new PermissionRequest(null, 1, FINE, coarse)), 1, new String[]{FINE, coarse}, granted, denied);
        // Denied, asked again from the rationale dialog, denied again.
        PermissionActivity activity = prompt(app, new PermissionRequest("why", 2, FINE));
        // The first denial of a request with a rationale opens the dialog instead of finishing.
        answer(activity, 2, new String[]{FINE}, denied);
        // The positive button asks again; idling the main looper makes the new request before the
        // second answer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer(activity, 2, new String[]{FINE}, denied);
        // A second denial finishes the activity without another dialog.
        assertTrue(activity.isFinishing());
        // Denied, then the rationale dialog is dismissed with back.
        activity = prompt(app, new PermissionRequest("why", 3, FINE));
        answer(activity, 3, new String[]{FINE}, denied);
        // cancel() acts as dismissing the dialog with back.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // A cancelled request: the system answers with no result data.
        answer(prompt(app, new PermissionRequest("why", 4, FINE)), 4, null);
        // Each request reaches onDenied exactly once, in order; a partial grant (request 1) counts
        // as denied.
        assertEquals(Arrays.asList("denied 1", "denied 2", "denied 3", "denied 4"), told);
    }

    private static PermissionActivity prompt(Application app, PermissionRequest request) {
        PermissionManager.launch(app, request);
        // launch only records the intent; building the activity from it runs the lifecycle in
        // which the request is made.
        return Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Answers the activity's permission request as the system does, through its activity result. */
    private static void answer(PermissionActivity activity, int code, String[] names, int... results) {
        // With no names there is no result data, as when a request is cancelled.
        Intent data = names == null ? null : new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Delivered as an activity result rather than by calling onRequestPermissionsResult, so
        // the activity's own reading of the result extras is exercised.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", code, Activity.RESULT_OK, data);
    }

    private static boolean trackingStatus(Inspection in) {
        return in.event("location.tracking-status-updated").get("payload").get("location").asBoolean();
    }

    /** Sends force-permissions without the permission and starts the prompt it opens. */
    private static PermissionActivity forcePermissionsPrompt(Inspection in) throws Exception {
        // Without the permission, force-permissions answers false and opens the prompt.
        assertFalse(in.answer("location-monitor.force-permissions", "{}").get("data").get("success").asBoolean());
        Intent prompt = nextPrompt(in);
        assertNotNull("no permission prompt opened", prompt);
        return Robolectric.buildActivity(PermissionActivity.class, prompt).setup().get();
    }

    /** The next PermissionActivity started within 2 s (it is opened from the main thread), or null. */
    private static Intent nextPrompt(Inspection in) {
        // 40 rounds of 50 ms give about 2 s.
        for (int i = 0; i < 40; i++) {
            in.poll(line -> false, 50);
            // Each round drains every started activity and skips those that are not the prompt.
            for (Intent started; (started = shadowOf(in.app).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null
                        && PermissionActivity.class.getName().equals(started.getComponent().getClassName())) {
                    return started;
                }
            }
        }
        return null;
    }
}
