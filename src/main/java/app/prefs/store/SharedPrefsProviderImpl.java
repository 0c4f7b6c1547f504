/*
 * Supplies the app's SharedPreferences found as .xml files in its shared_prefs directory, skipping
 * names in an exclusion set. Names are read from disk once, on first use, and cached; afterwards
 * only FileWatcher changes the cache, adding names on create events and removing them on delete
 * events while it notifies the listener. getPreferences snapshots the cache and opens each name
 * through Context.getSharedPreferences. The same exclusion check, applied to names without the
 * .xml extension, guards listing, deletion and watcher events.
 */
package app.prefs.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.FileObserver;

import app.util.Logger;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class SharedPrefsProviderImpl implements SharedPrefsProvider {
    private final Context context;
    private final File prefsDir;
    /**
     * Names without the .xml suffix; empty unless passed to the two-argument constructor.
     */
    private final Set<String> excludedNames;
    /**
     * Built lazily by getCachedNames; a copy-on-write set because watcher callbacks change it from
     * the FileObserver thread while readers iterate it.
     */
    private CopyOnWriteArraySet<String> cachedFileNames;

    SharedPrefsProviderImpl(Context context) {
        this(context, Collections.<String>emptySet());
    }

    SharedPrefsProviderImpl(Context context, Set<String> excludedNames) {
        this.context = context;
        this.excludedNames = excludedNames;
        this.prefsDir = SharedPrefsFiles.getSharedPrefsDir(context);
    }

    @Override
    public ChangeWatcher createWatcher() {
        return new FileWatcher(prefsDir);
    }

    @Override
    public boolean deleteFile(String fileName) {
        // Excluded names are logged and refused; the cache is not touched here, only by a running
        // watcher's delete event.
        if (isNotExcluded(fileName)) {
            return SharedPrefsFiles.deletePreferences(context, prefsDir, fileName);
        } else {
            Logger.info("File %s cannot be deleted because it's contained in the excluded list", fileName);
            return false;
        }
    }

    @Override
    public Map<String, SharedPreferences> getPreferences() {
        // Each call builds a fresh map, so later file changes never appear in a map already
        // returned.
        return Collections.unmodifiableMap(getAllPreferences(context));
    }

    private Map<String, SharedPreferences> getAllPreferences(Context context) {
        // The cache is copied into a HashSet first, so the map's order follows HashSet iteration,
        // not directory order.
        return loadPreferences(context, new HashSet<>(getCachedNames()));
    }

    private Map<String, SharedPreferences> loadPreferences(Context context, Iterable<String> names) {
        Map<String, SharedPreferences> preferences = new LinkedHashMap<>();
        for (String name : names) {
            preferences.put(name, context.getSharedPreferences(name, Context.MODE_PRIVATE));
        }
        return preferences;
    }

    private synchronized Collection<String> getCachedNames() {
        // Built only once; a null listing, from a missing directory or an I/O error, leaves an
        // empty cache that is never re-read from disk.
        if (cachedFileNames == null) {
            File[] xmlList = prefsDir.listFiles();
            List<String> fileNames = xmlList != null ? listPreferenceNames(xmlList) : Collections.<String>emptyList();
            cachedFileNames = new CopyOnWriteArraySet<>(fileNames);
        }
        return cachedFileNames;
    }

    private List<String> listPreferenceNames(File[] xmlList) {
        List<String> preferenceNames = new LinkedList<>();
        for (File prefsFile : xmlList) {
            // For example "settings.xml" becomes "settings"; directories and other files are only
            // logged, and excluded names are dropped without a log.
            if (prefsFile.isFile() && prefsFile.getName().endsWith(".xml")) {
                String name = trimExtension(prefsFile.getName(), ".xml");
                if (isNotExcluded(name)) {
                    preferenceNames.add(name);
                }
            } else {
                Logger.info("Preference directory contains another file: %s", prefsFile.getName());
            }
        }
        return preferenceNames;
    }

    private static String trimExtension(String fileName, String extension) {
        // A name no longer than the extension, which here can only be ".xml" itself, is returned
        // unchanged instead of as an empty string.
        if (extension.length() >= fileName.length()) {
            Logger.info("Cannot trim file extension extension: %s, file: %s", extension, fileName);
            return fileName;
        }
        return fileName.substring(0, fileName.length() - extension.length());
    }

    private boolean isNotExcluded(String name) {
        return !excludedNames.contains(name);
    }

    private final class FileWatcher extends ChangeWatcher {
        private final FileObserver observer;

        FileWatcher(File prefsDir) {
            // Only creation and deletion in the directory are observed; writes to an existing file
            // raise no event.
            this.observer = createObserver(prefsDir, FileObserver.CREATE | FileObserver.DELETE);
        }

        private void onFileEvent(int event, String fileName) {
            // Without a listener the event is dropped entirely, and the cache stays unchanged too.
            if (listener != null) {
                Collection<String> fileNames = getCachedNames();
                // A create for a name already cached is ignored, so each new file is reported
                // once; a delete is always reported, even for a name the cache never held.
                if (event == FileObserver.CREATE && !fileNames.contains(fileName)) {
                    fileNames.add(fileName);
                    listener.onFileAdded(fileName);
                } else if (event == FileObserver.DELETE) {
                    fileNames.remove(fileName);
                    listener.onFileRemoved(fileName);
                }
            }
        }

        FileObserver createObserver(File prefsDir, int mask) {
            // The File-based FileObserver constructor exists only from API 29 (Q), so older
            // versions pass the path string.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    ? new FileEventObserver(prefsDir.getPath(), mask)
                    : new FileEventObserver(prefsDir, mask);
        }

        @Override
        public void start() {
            observer.startWatching();
        }

        @Override
        public void stop() {
            observer.stopWatching();
        }

        private final class FileEventObserver extends FileObserver {

            FileEventObserver(File file, int mask) {
                super(file, mask);
            }

            FileEventObserver(String path, int mask) {
                super(path, mask);
            }

            @Override
            public void onEvent(int event, String file) {
                // The path may be null, and only .xml names are preference files; the extension is
                // stripped before the exclusion check and the cache lookup.
                if (file == null || !(file.endsWith(".xml"))) {
                    return;
                }
                String name = trimExtension(file, ".xml");
                if (isNotExcluded(name)) {
                    onFileEvent(event, name);
                }
            }
        }
    }
}
