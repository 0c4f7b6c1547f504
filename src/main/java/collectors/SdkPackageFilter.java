package collectors;

import android.content.pm.PackageItemInfo;

public class SdkPackageFilter implements Filter<PackageItemInfo> {
    @Override
    public boolean accept(PackageItemInfo value) {
        // This is a prefix match, so any name starting with "com.cyrarix.sdk" is rejected. The
        // name must not be null.
        return !value.name.startsWith("com.cyrarix.sdk");
    }
}
