/*
 * Holds the app metadata built by the environment collector as public final fields with fixed JSON
 * keys. The lists are stored as given, not copied, so their mutability is whatever the caller
 * passed in.
 */
package info;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AppInfo {
    @JsonProperty("package") public final String packageName;

    @JsonProperty("versionCode") public final long versionCode;

    @JsonProperty("versionName") public final String versionName;

    /**
     * A string rather than an int, so it can hold "unknown" when the level cannot be read.
     */
    @JsonProperty("minSdk") public final String minSdk;

    @JsonProperty("targetSdk") public final int targetSdk;

    @JsonProperty("activities") public final List<String> activities;

    @JsonProperty("services") public final List<String> services;

    @JsonProperty("permissions") public final List<String> permissions;

    public AppInfo(
            String packageName,
            long versionCode,
            String versionName,
            String minSdk,
            int targetSdk,
            List<String> activities,
            List<String> services,
            List<String> permissions) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.minSdk = minSdk;
        this.targetSdk = targetSdk;
        this.activities = activities;
        this.services = services;
        this.permissions = permissions;
    }
}
