/*
 * Checks whether the app's manifest requests at least one of the given permissions, using the
 * requested-permission list from the package manager. The public varargs method returns false when
 * given no names; otherwise it copies them into a set for lookup. The check is whether a
 * permission is requested, not whether it is granted at runtime.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PermissionUtils {
    private static boolean hasAnyPermission(Context context, Set<String> permissionSet) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;
            for (String permission : requestedPermissions) {
                if (permissionSet.contains(permission)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package can't be found, the error is logged and the method returns false.
            Logger.error(e);
        }
        return false;
    }

    public static boolean hasAnyPermission(Context context, String... permissions) {
        if (permissions.length == 0) {
            return false;
        } else {
            return hasAnyPermission(context, new HashSet<>(Arrays.asList(permissions)));
        }
    }
}
