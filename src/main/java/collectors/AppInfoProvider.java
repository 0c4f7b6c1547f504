/*
 * Gathers a snapshot of device identity and OS details into a DeviceInfo. collect reads the
 * current time, the default time zone, Build fields and the secure Android ID. It builds the OS
 * version string by reflectively finding the name of the version-code constant that matches the
 * running level.
 */
package collectors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import info.DeviceInfo;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppInfoProvider implements Collector<DeviceInfo> {

    private final Context context;

    public AppInfoProvider(final Context context) {
        this.context = context;
    }

    /**
     * Builds a string of the form "Android <field name> (<release>)". The field name is the public
     * field of Build.VERSION_CODES whose value is SDK_INT.
     */
    private static String getOsVersion() {
        // Starts as the numeric level, so if no int constant matches (level 99, say) the result is
        // "Android 99 (<release>)". The loop has no break, so the last matching field seen wins.
        String variableName = String.valueOf(Build.VERSION.SDK_INT);
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                // The int type check keeps getInt off non-int fields, where it could throw
                // IllegalArgumentException, which the catch does not handle.
                if (field.getType() == int.class && field.getInt(null) == Build.VERSION.SDK_INT) {
                    variableName = field.getName();
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return String.format(Locale.US, "Android %s (%s)", variableName, Build.VERSION.RELEASE);
    }

    @SuppressLint("HardwareIds")
    @Override
    public DeviceInfo collect() {
        // Uses the default locale and the default zone, so the local date string and the zone ID
        // stored next to it describe the same clock.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        return new DeviceInfo.Builder()
                .setDate(simpleDateFormat.format(new Date(System.currentTimeMillis())))
                .setTimeZone(TimeZone.getDefault().getID())
                .setManufacturer(Build.MANUFACTURER)
                .setModel(Build.MODEL)
                .setProduct(Build.PRODUCT)
                .setApiLevel(String.valueOf(Build.VERSION.SDK_INT))
                .setOsVersion(AppInfoProvider.getOsVersion())
                .setSerialNumber(Build.SERIAL)
                .setSecureId(Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID))
                .build();
    }
}
