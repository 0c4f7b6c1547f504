/*
 * Looks up which package installed this app and checks it against a fixed allow list. A lookup
 * that fails or finds no installer counts as not from a store.
 */
package app.install;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class StoreInstallCheck implements InstallSourceCheck {
    /**
     * Installer package names that are accepted. Matching is by whole-string equality, not by
     * prefix.
     */
    private final List<String> trustedInstallers = Arrays.asList(
            // market
            "com.android.vending",
            // market
            "com.google.android.feedback",
            // amazon
            "com.amazon.venezia",
            // samsung
            "com.sec.android.app.samsungapps"
    );
    private final Context context;

    public StoreInstallCheck(Context context) {
        this.context = context;
    }

    /**
     * Any throwable from the package manager, such as a missing package, becomes null, and
     * isFromStore treats null as not from a store.
     */
    @SuppressWarnings("deprecation")
    private String getInstallerPackage() {
        try {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Override
    public boolean isFromStore() {
        String installer = getInstallerPackage();
        return installer != null && trustedInstallers.contains(installer);
    }
}
