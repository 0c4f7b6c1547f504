package app.filesystem;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cyrarix.sdk.activity.permission.PermissionUtils;

import java.io.File;

/**
 * Uses the storage permission unless grantAll is set; by default grantAll is true on API 19
 * through 28.
 */
public class ExternalStorageRoot extends FileSystemRoot {
    /**
     * Evaluated once per process from the running SDK level.
     */
    private final static boolean legacyStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    private final Context context;
    private final boolean grantAll;

    protected ExternalStorageRoot(Context context, String name, File directory) {
        this(context, name, directory, legacyStorage);
    }

    protected ExternalStorageRoot(Context context, String name, File directory, boolean grantAll) {
        super(name, directory);
        this.context = context;
        this.grantAll = grantAll;
    }

    @Override
    public boolean canRead() {
        return grantAll || PermissionUtils.getPermissionState(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean canWrite() {
        return grantAll || PermissionUtils.getPermissionState(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
