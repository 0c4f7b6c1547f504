/*
 * Describes the host app itself. collect reads its package metadata and then three lists:
 * activities and services passed through a name filter, and requested permissions taken as they
 * are. Each list comes from its own PackageManager query with its own flag. If the package lookup
 * fails, the lists fall back to empty and collect itself returns null.
 */
package collectors;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import info.AppInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class EnvironmentInfoProvider implements Collector<AppInfo> {

    private final Context context;

    private final Filter<PackageItemInfo> filter;

    /**
     * The default filter drops component names that start with the SDK's own package prefix; the
     * package-private constructor lets another Filter be supplied.
     */
    public EnvironmentInfoProvider(final Context context) {
        this(context, new SdkPackageFilter());
    }

    EnvironmentInfoProvider(
            final Context context,
            final Filter<PackageItemInfo> filter) {
        this.context = context;
        this.filter = filter;
    }

    private PackageInfo getPackageInfo(int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A null array gives an empty list; otherwise the order is kept and the result is
     * unmodifiable.
     */
    private List<String> filterNames(PackageItemInfo[] items) {
        if (items != null) {
            final List<String> names = new LinkedList<>();
            for (PackageItemInfo item : items) {
                if (filter.accept(item)) {
                    names.add(item.name);
                }
            }
            return Collections.unmodifiableList(names);
        } else {
            return Collections.emptyList();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private List<String> getActivities() {
        PackageInfo packageInfo = getPackageInfo(PackageManager.GET_ACTIVITIES);

        if (packageInfo != null) {
            return filterNames(packageInfo.activities);
        } else {
            return Collections.emptyList();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private List<String> getPermissions() {
        PackageInfo packageInfo = getPackageInfo(PackageManager.GET_PERMISSIONS);
        if (packageInfo != null && packageInfo.requestedPermissions != null) {
            // Not filtered, and Arrays.asList gives a fixed-size view backed by the array the
            // PackageInfo holds.
            return Arrays.asList(packageInfo.requestedPermissions);
        } else {
            return Collections.emptyList();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private List<String> getServices() {
        PackageInfo packageInfo = getPackageInfo(PackageManager.GET_SERVICES);

        if (packageInfo != null) {
            return filterNames(packageInfo.services);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public AppInfo collect() {
        // Flags 0 asks only for base metadata; null here means the app's own package could not be
        // found.
        PackageInfo packageInfo = getPackageInfo(0);

        if (packageInfo == null) {
            return null;
        }

        String minSdk = "unknown";
        int targetSdk = packageInfo.applicationInfo.targetSdkVersion;

        // The check is strictly above N, so on N and lower levels minSdk stays "unknown".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            minSdk = String.valueOf(packageInfo.applicationInfo.minSdkVersion);
        }

        String packageName = context.getPackageName();
        String versionName = packageInfo.versionName;
        // From P, the long version code also carries the major version in its high 32 bits;
        // earlier levels only have the int versionCode.
        long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? packageInfo.getLongVersionCode() : packageInfo.versionCode;

        return new AppInfo(packageName, versionCode, versionName,
                minSdk, targetSdk, getActivities(), getServices(), getPermissions());
    }
}
