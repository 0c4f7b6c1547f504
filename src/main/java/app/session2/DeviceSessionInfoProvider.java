/*
 * Assembles the device and SDK description sent when a session starts, from Build fields, the
 * device info object, the SDK config and a hash of the compression dictionary. getSessionInfo
 * builds it on the first call and returns the cached object afterwards, so later config changes
 * are not reflected in it.
 */
package app.session2;

import android.content.Context;
import android.os.Build;

import app.packet.compression.AssetDictionaryProvider;
import app.packet.compression.DictionaryProvider;
import app.util.Logger;
import app.util.Strings;
import app.sdk.util.config.SdkConfig;
import app.session2.model.SessionInfo;

import okio.ByteString;

public final class DeviceSessionInfoProvider implements SessionInfoProvider {
    private final Context context;
    private final SdkConfig sdkConfig;
    private final app.device.SdkConfig deviceInfo;
    private SessionInfo sessionInfo;

    public DeviceSessionInfoProvider(Context context, app.device.SdkConfig deviceInfo, SdkConfig sdkConfig) {
        this.sdkConfig = sdkConfig;
        this.deviceInfo = deviceInfo;
        this.context = context;
    }

    /**
     * Example: 1.3.7-SNAPSHOT becomes 1.3.7; other strings pass unchanged.
     */
    private String stripSnapshot(String version) {
        if (version.contains("-SNAPSHOT")) {
            return version.replace("-SNAPSHOT", "");
        }
        return version;
    }

    /**
     * Returns the SHA-256 hex of the dictionary asset's bytes, or null if loading fails, so
     * SessionInfo may carry a null hash.
     */
    private String dictionaryHash() {
        DictionaryProvider dictionaryProvider = new AssetDictionaryProvider(context);
        try {
            return ByteString.of(dictionaryProvider.loadDictionary()).sha256().hex();
        } catch (Exception e) {
            Logger.error("Failed to get dictionary hash : %s", e);
            return null;
        }
    }

    @Override
    public synchronized SessionInfo getSessionInfo() {
        if (sessionInfo == null) {
            // The display name joins manufacturer and model with a space, and the last argument is
            // true when the SDK is not in debug mode.
            sessionInfo = new SessionInfo(
                    Strings.sanitize(Build.MODEL),
                    (Build.MANUFACTURER + " " + Build.MODEL),
                    "Android",
                    Strings.sanitize(Build.VERSION.RELEASE),
                    "android",
                    stripSnapshot("1.3.7"),
                    dictionaryHash(),
                    sdkConfig.getToken(),
                    sdkConfig.getAppId(),
                    sdkConfig.getServerConfig().url,
                    deviceInfo.getDeviceId(),
                    deviceInfo.getOsName(),
                    deviceInfo.getLocale(),
                    deviceInfo.getTimezone(),
                    !sdkConfig.isDebug()
            );
        }
        return sessionInfo;
    }
}
