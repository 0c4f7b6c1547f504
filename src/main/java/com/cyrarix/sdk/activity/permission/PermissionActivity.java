/*
 * Hosts three kinds of user prompts from any context: a runtime permission request, a
 * location-settings resolution carried by a PendingIntent, and a dialog that leads to a system
 * settings screen. The static start methods put an action string and its payload into an intent
 * with FLAG_ACTIVITY_NEW_TASK, and onCreate and onNewIntent both send that intent through
 * handleIntent, which dispatches on the action. Permission results reach PermissionManager,
 * sometimes after a rationale dialog that can ask once more. The request being handled is kept in
 * the activity's own intent between launchPermissionRequest and onRequestPermissionsResult.
 */
package com.cyrarix.sdk.activity.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import app.sdk.R;
import app.util.Logger;
import f.a.b.n.a.permission.PermissionManager;

public class PermissionActivity extends Activity {

    /**
     * Holds one of the three ACTION_ values; handleIntent picks its path from it.
     */
    private static final String EXTRA_ACTION = "KEY_ACTIVITY_ACTION";

    private static final String ACTION_REQUEST_PERMISSION = "ACTION_REQUEST_PERMISSION";
    private static final String EXTRA_PERMISSION_REQUEST = "KEY_ACTIVITY_PERMISSION_REQUEST";

    private static final String ACTION_REQUEST_LOCATION_SETTINGS = "ACTION_REQUEST_LOCATION_SETTINGS";
    private static final String EXTRA_LOCATION_SETTING_INTENT = "KEY_ACTIVITY_LOCATION_SETTING_INTENT";

    private static final String ACTION_SETTINGS_REQUEST = "ACTION_SHOW_SETTINGS";
    private static final String EXTRA_SETTINGS_REQUEST = "KEY_ACTIVITY_SETTINGS_REQUEST";

    /**
     * Request code for the location-settings IntentSender; onActivityResult reacts only to this
     * code.
     */
    private static final int ACTIVITY_REQUEST_CODE = 2;

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because startActivity from a non-Activity context, such as
     * an application or service, requires it.
     */
    public static void startLocationSettings(Context context, PendingIntent pendingIntent) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_ACTION, ACTION_REQUEST_LOCATION_SETTINGS);
        intent.putExtra(EXTRA_LOCATION_SETTING_INTENT, pendingIntent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * TargetApi M because requestPermissions only exists from API 23; the request travels as a
     * Serializable extra.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void startPermissionRequest(Context context, PermissionRequest request) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_ACTION, ACTION_REQUEST_PERMISSION);
        intent.putExtra(EXTRA_PERMISSION_REQUEST, request);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startSettingsRequest(Context context, SettingsRequest request) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_ACTION, ACTION_SETTINGS_REQUEST);
        intent.putExtra(EXTRA_SETTINGS_REQUEST, request);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Each known action returns after starting its prompt, so the activity stays open until that
     * prompt finishes it.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getStringExtra(EXTRA_ACTION);
        switch (action) {
            case ACTION_SETTINGS_REQUEST: {
                SettingsRequest request = (SettingsRequest) intent.getSerializableExtra(EXTRA_SETTINGS_REQUEST);
                showSettingsRequest(request);
                return;
            }
            case ACTION_REQUEST_PERMISSION: {
                PermissionRequest request = (PermissionRequest) intent.getSerializableExtra(EXTRA_PERMISSION_REQUEST);
                launchPermissionRequest(request);
                return;
            }
            case ACTION_REQUEST_LOCATION_SETTINGS: {
                PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_LOCATION_SETTING_INTENT);
                startLocationSettingsSender(pendingIntent);
                return;
            }
        }
        // Reached only when the action matches none of the three cases, so the activity closes at
        // once.
        finish();
    }


    /**
     * The result arrives in onActivityResult under ACTIVITY_REQUEST_CODE, which closes the
     * activity. If sending fails, the error is logged and the activity finishes.
     */
    private void startLocationSettingsSender(PendingIntent pendingIntent) {
        try {
            startIntentSenderForResult(pendingIntent.getIntentSender(), ACTIVITY_REQUEST_CODE, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Logger.error(e);
            finish();
        }
    }

    /**
     * Writes the request back into getIntent() so onRequestPermissionsResult can read it later.
     * When re-asking from the rationale dialog, this stored copy has showRationale false, so a
     * second denial skips the dialog.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void launchPermissionRequest(PermissionRequest request) {
        getIntent().putExtra(EXTRA_PERMISSION_REQUEST, request);
        requestPermissions(request.permissions, request.requestCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request is reread from the intent, where launchPermissionRequest put the request it
        // last asked for.
        final PermissionRequest request = (PermissionRequest) getIntent().getSerializableExtra(EXTRA_PERMISSION_REQUEST);

        // Only the first permission decides whether the rationale dialog appears. An empty result
        // array, as on a cancelled request, goes to PermissionManager as a denial.
        if (requestCode == request.requestCode) {
            if (request.showRationale && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED
                    && shouldShowRequestPermissionRationale(permissions[0])) {
                showPermissionDenied(request, requestCode, permissions, grantResults);
                return;
            }
            // request.requestCode equals requestCode here, so PermissionManager sees the code the
            // caller chose.
            PermissionManager.getInstance().onPermissionsResult(request.requestCode, permissions, grantResults);
        }
        // A result whose code does not match the stored request is dropped, and the activity still
        // closes.
        finish();
    }

    /**
     * Cancelling the dialog or pressing Cancel reports the original denial and closes the
     * activity. Request asks again with the rationale turned off. For example, if the first
     * permission is denied twice, the second result goes straight to PermissionManager without a
     * second dialog.
     */
    private void showPermissionDenied(final PermissionRequest request, final int requestCode,
                                      final String[] permissions, final int[] grantResults) {
        new AlertDialog.Builder(this)
                .setTitle("Permission Denied")
                .setMessage(request.rationale)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        PermissionManager.getInstance().onPermissionsResult(requestCode, permissions, grantResults);
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionManager.getInstance().onPermissionsResult(requestCode, permissions, grantResults);
                        finish();
                    }
                })
                .setPositiveButton("Request", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // The activity is not finished here; the new result arrives in
                        // onRequestPermissionsResult.
                        launchPermissionRequest(request.withShowRationale(false));
                    }
                })
                .show();
    }

    private void showSettingsRequest(SettingsRequest request) {
        showSettingsDialog(request);
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities that accept an implicit intent (category DEFAULT),
     * so true means startActivity with this action can succeed.
     */
    private boolean canResolveAction(String action) {
        return getPackageManager().queryIntentActivities(new
                Intent(action), PackageManager
                .MATCH_DEFAULT_ONLY).size() > 0;
    }
    
    /**
     * Tries the requested action first, then the general Settings screen. For example, an action
     * no installed app handles falls back to Settings.ACTION_SETTINGS; null means neither
     * resolves.
     */
    private String resolveSettingsAction(String action) {
        if (canResolveAction(action)) {
            return action;
        } else if (canResolveAction(Settings.ACTION_SETTINGS)) {
            return Settings.ACTION_SETTINGS;
        }
        return null;
    }

    private void showSettingsDialog(SettingsRequest request) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(request.title)
                .setMessage(request.message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        // When no action resolves, the dialog shows only Cancel, so the user can only close it.
        final String action = resolveSettingsAction(request.settingsAction);
        if (action != null) {
            builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    openSettings(action);
                }
            });
        }

        builder.show();
    }

    /**
     * The app-details screen needs a "package:" URI naming this app to open its page. The activity
     * finishes right after starting settings and does not wait for a result.
     */
    private void openSettings(String action) {
        Intent intent = new Intent(action);
        if (action.equals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)) {
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        startActivity(intent);
        finish();
    }

    /**
     * The location-settings resultCode and data are not passed on; the result only closes the
     * activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_REQUEST_CODE) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pemission_activity);
        handleIntent(getIntent());
    }

    /**
     * Runs when an existing instance receives a new intent. getIntent() still returns the first
     * intent, and launchPermissionRequest stores the request there, so onRequestPermissionsResult
     * still finds it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }
}
