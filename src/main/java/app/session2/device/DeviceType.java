package app.session2.device;

/**
 * UNKNOWN is for a device that fits none of the kinds above.
 */
public enum DeviceType {
    PHONE,
    TABLET,
    WATCH,
    TV,
    CAR,
    UNKNOWN
}
