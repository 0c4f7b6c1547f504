/*
 * Gathers device facts for the SdkConfig interface from the Android configuration, the Build
 * constants, system properties and the default Bluetooth adapter. The device id and the OS version
 * are computed on first call and kept in fields. Their synchronized getters stop two threads from
 * computing them at once; a null result is not kept, so the next call computes it again. The
 * device type comes from the UI mode service, and in normal mode the screen-size check decides
 * between phone and tablet.
 */
package app.device;

import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import app.session2.device.DeviceType;
import app.util.DeviceIdUtils;
import app.util.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

import app.util.Logger;

public class DeviceInfoImpl implements SdkConfig {

    private static final String TAG = "b";

    private final Context context;
    private String kernelVersion;
    private String deviceId;

    public DeviceInfoImpl(Context context) {
        this.context = context;
    }

    /**
     * Masking screenLayout with SCREENLAYOUT_SIZE_MASK leaves only the size class, so large and
     * xlarge screens count as tablets and small and normal screens do not.
     */
    private boolean isTablet() {
        return (this.context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private String readKernelVersion() {
        // The os.version property is the result when /proc/version can't be read or reading it
        // throws; otherwise the file's first line replaces it, and an empty file gives null.
        String kernelVersion = System.getProperty("os.version");

        BufferedReader br = null;

        try {

            File versionFile = new File("/proc/version");
            if ( !versionFile.canRead() ) {
                return kernelVersion;
            }
            br = new BufferedReader(new FileReader(versionFile));
            kernelVersion = br.readLine();

        } catch (Exception e) {
            Logger.error(TAG, "Exception while attempting to read kernel information", e);
        } finally {

            // Closing in finally releases the reader on both the normal path and the exception
            // path.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Logger.error(TAG, "Exception while attempting to read kernel information", e);
                }
            }

        }

        return kernelVersion;
    }

    @Override
    public synchronized String getDeviceId() {
        if (deviceId == null) {
            deviceId = DeviceIdUtils.getDeviceId(context);
        }

        return this.deviceId;
    }

    @Override
    public DeviceType getDeviceType() {

        // Stays UNDEFINED when the UI mode service is unavailable, which maps to UNKNOWN below.
        int modeType = Configuration.UI_MODE_TYPE_UNDEFINED;

        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

        if (uiModeManager != null) {
            modeType = uiModeManager.getCurrentModeType();
        }

        switch (modeType) {
            case Configuration.UI_MODE_TYPE_UNDEFINED:
                return DeviceType.UNKNOWN;
            case Configuration.UI_MODE_TYPE_NORMAL:
                return isTablet() ? DeviceType.TABLET
                        : DeviceType.PHONE;
            case Configuration.UI_MODE_TYPE_CAR:
                return DeviceType.CAR;
            case Configuration.UI_MODE_TYPE_TELEVISION:
                return DeviceType.TV;
            case Configuration.UI_MODE_TYPE_WATCH:
                return DeviceType.WATCH;
            // Any mode type not listed above falls back to PHONE, with no tablet check.
            default:
                return DeviceType.PHONE;
        }

    }

    @Override
    public synchronized String getOsVersion() {
        if (kernelVersion == null) {
            kernelVersion = readKernelVersion();
        }

        return kernelVersion;
    }

    @Override
    public boolean isEmulator() {
        boolean result = false;
        // If reading any Build field throws, result keeps its false value.
        try {
            result = Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.startsWith("unknown")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                    || "google_sdk".equals(Build.PRODUCT);
        } catch (Exception e) {
            // ignore but prevent app from failing
        }

        return result;
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public String getDeviceName() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Without an adapter, the name is built from the capitalized manufacturer and model, and
        // the manufacturer is added only when the model doesn't already start with it: "acme" and
        // "x1" give "Acme X1", while "acme" and "acme x1" give "Acme x1".
        if (bluetoothAdapter == null) {
            String manufacturer = Strings.capitalize(Build.MANUFACTURER);
            String model = Strings.capitalize(Build.MODEL);
            if (!model.startsWith(manufacturer)) {
                return String.format(Locale.US, "%s %s", manufacturer, model);
            }

            return model;
        } else {
            // A null or empty adapter name becomes an empty string, because capitalize treats both
            // as empty.
            return Strings.capitalize(bluetoothAdapter.getName());
        }
    }

    @Override
    public String getOsName() {
        return System.getProperty("os.name");
    }

    @Override
    public String getLocale() {
        return Locale.getDefault().toLanguageTag();
    }

    @Override
    public String getTimezone() {
        return TimeZone.getDefault().getID();
    }
}
