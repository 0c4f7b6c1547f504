/*
 * Contract for listing preference files by name, deleting one, and creating a watcher for file
 * changes.
 */
package app.prefs.store;

import android.content.SharedPreferences;

import java.util.Map;

public interface SharedPrefsProvider {

    ChangeWatcher createWatcher();

    boolean deleteFile(String fileName);

    Map<String, SharedPreferences> getPreferences();
}
