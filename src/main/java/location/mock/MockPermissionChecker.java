/*
 * Decides whether this app may set mock locations, and throws MockPermissionException, undeclared,
 * when it may not. From Android M on it asks AppOpsManager about the mock-location op for this
 * app's uid and package, and only MODE_ALLOWED passes. On earlier versions it reads the secure
 * ALLOW_MOCK_LOCATION setting and passes unless that setting is "0".
 */
package location.mock;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

class MockPermissionChecker {
  static void ensureMockPermitted(Context context) {
    if (!isMockAllowed(context)) {
      throw sneakyThrow(new MockPermissionException());
    }
  }

  private static boolean isMockAllowed(Context context)  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return appOpsAllowsMock(context);
    }
    return settingsAllowsMock(context);
  }

  @TargetApi(Build.VERSION_CODES.M)
  private static boolean appOpsAllowsMock(Context context) {
    try {
      AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
      int mode = opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(),
          context.getPackageName());
      return mode == AppOpsManager.MODE_ALLOWED;
    } catch (SecurityException ignored) {
      // A SecurityException from the check counts as not allowed.
      return false;
    }
  }

  @SuppressWarnings("deprecation")
  private static boolean settingsAllowsMock(Context context) {
    return !Settings.Secure.getString(
        context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
  }

  // Throws a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
