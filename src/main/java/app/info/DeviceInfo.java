package app.info;

/**
 * An interface to provide application, sdk, build version and build type
 */
public interface DeviceInfo {

    /**
     *  Application ID.
     *
     * @return appId
     */
    String getAppId();

    /**
     * Application version.
     *
     * @return appVersion
     */
    String getAppVersion();

    /**
     *  SDK version - current library version.
     *
     * @return sdk version name
     */
    String getSdkVersion();

    /**
     * @return the build type of app.
     */
    String getBuildType();
}
