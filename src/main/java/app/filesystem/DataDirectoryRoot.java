package app.filesystem;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * The app's private data directory, always readable and writable by the app itself.
 */
public class DataDirectoryRoot extends FileSystemRoot {
    private DataDirectoryRoot(File dataDirectory) {
        super("DataDirectory", dataDirectory);
    }

    public static FileSystemRoot create(Context context) {
        return new DataDirectoryRoot(dataDir(context));
    }

    private static File dataDir(Context context) {
        // getDataDir exists only from API 26; earlier levels read the path from ApplicationInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return context.getDataDir();

        String path = context.getApplicationInfo().dataDir;
        return new File(path);
    }

    @Override
    public boolean canRead() {
        return true;
    }

    @Override
    public boolean canWrite() {
        return true;
    }
}
