/*
 * Helpers that locate the app's shared_prefs directory under its data directory and delete one
 * preference file by name.
 */
package app.prefs.store;

import android.content.Context;
import android.os.Build;

import java.io.File;

final class SharedPrefsFiles {

    static File getSharedPrefsDir(Context context) {
        return new File(context.getApplicationInfo().dataDir, "shared_prefs");
    }

    /**
     * From API 24 (N) the platform call does the delete and prefsDir goes unused; older versions
     * remove <prefsDir>/<name>.xml by hand.
     */
    static boolean deletePreferences(Context context, File prefsDir, String fileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.deleteSharedPreferences(fileName);
        } else {
            // A null name or one holding a separator, e.g. "a/b", returns false, so only a file
            // directly inside prefsDir can be deleted.
            if (fileName == null || fileName.indexOf(File.separatorChar) >= 0) {
                return false;
            }
            File prefsFile = new File(prefsDir, fileName + ".xml");
            if (!prefsDir.equals(prefsFile.getParentFile())) {
                return false;
            }
            return prefsFile.delete();
        }
    }

}
