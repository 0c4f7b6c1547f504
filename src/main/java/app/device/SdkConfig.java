package app.device;

import app.session2.device.DeviceType;

/**
 * Device details for the session. In DeviceInfoImpl, the OS version is the kernel version text.
 */
public interface SdkConfig {

    /**
     * @return Device id
     */
    String getDeviceId();

    /**
     * 1. PHONE - Device is a phone device
     * 2. TABLET - Device is a tablet device
     * 3. WATCH - Device is a watch device
     * 4. TV - Device is a TV device
     * 5. CAR - Device is a car device
     * 6. UNKNOWN - Device is unknown type
     *
     * @return Device type
     */
    DeviceType getDeviceType();

    /**
     * @return OS version
     */
    String getOsVersion();

    /**
     * @return Status (true \ false) of whether the current session device is an emulator
     */
    boolean isEmulator();

    /**
     * @return User friendly device name
     */
    String getDeviceName();

    /**
     * @return Name of the operating system
     */
    String getOsName();

    /**
     * @return Language tag of the default locale
     */
    String getLocale();

    /**
     * @return Id of the default time zone
     */
    String getTimezone();
}
