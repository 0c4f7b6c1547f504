package app.session2.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Describes the device, the app and the SDK to the server when a session starts.
 */
public final class SessionInfo {
    /**
     * Every field is final and set once by the constructor, and each JSON key equals its field
     * name.
     */
    @JsonProperty("deviceName")
    public final String deviceName;
    @JsonProperty("deviceModel")
    public final String deviceModel;
    @JsonProperty("os")
    public final String os;
    @JsonProperty("osVersion")
    public final String osVersion;
    @JsonProperty("platform")
    public final String platform;
    @JsonProperty("sdkVersion")
    public final String sdkVersion;
    @JsonProperty("dictionaryHash")
    public final String dictionaryHash;
    @JsonProperty("token")
    public final String token;
    @JsonProperty("appId")
    public final String appId;
    @JsonProperty("serverUrl")
    public final String serverUrl;
    @JsonProperty("deviceId")
    public final String deviceId;
    @JsonProperty("osName")
    public final String osName;
    @JsonProperty("locale")
    public final String locale;
    @JsonProperty("timezone")
    public final String timezone;
    /**
     * The only non-text field, written as JSON true or false.
     */
    @JsonProperty("release")
    public final boolean release;

    /**
     * Arguments follow field order; with fifteen parameters, mostly strings, a swapped pair still
     * compiles, so callers must keep this exact order.
     */
    public SessionInfo(String deviceName, String deviceModel, String os, String osVersion,
                       String platform, String sdkVersion, String dictionaryHash, String token,
                       String appId, String serverUrl, String deviceId, String osName,
                       String locale, String timezone, boolean release) {
        this.deviceName = deviceName;
        this.deviceModel = deviceModel;
        this.os = os;
        this.osVersion = osVersion;
        this.platform = platform;
        this.sdkVersion = sdkVersion;
        this.dictionaryHash = dictionaryHash;
        this.token = token;
        this.appId = appId;
        this.serverUrl = serverUrl;
        this.deviceId = deviceId;
        this.osName = osName;
        this.locale = locale;
        this.timezone = timezone;
        this.release = release;
    }
}
