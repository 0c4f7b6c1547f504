package app.session2.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's manifest meta-data, sent with each session start.
 */
public final class AppInfo {
    private final Context context;

    public AppInfo(Context context) {
        this.context = context;
    }

    public Map<String, String> getMetadata() {
        Map<String, String> metadata = new HashMap<>();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    // Every value becomes text through String.valueOf, so numbers and booleans
                    // arrive as strings and a null value as "null".
                    metadata.put(key, String.valueOf(bundle.get(key)));
                }
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        // Empty, not null, when the package lookup fails or the manifest has no meta-data.
        return metadata;
    }
}
