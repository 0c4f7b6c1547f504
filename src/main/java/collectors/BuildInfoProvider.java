/*
 * Combines two reads of the current device into a HardwareInfo. One read takes the feature flags
 * the package manager reports. The other takes size and density figures from the default display,
 * plus three strings from the app's resources. collect runs the sensor read first and then the
 * screen read, and each queries the system afresh on every call, so nothing is cached between
 * calls.
 */
package collectors;

import static android.content.pm.PackageManager.FEATURE_BLUETOOTH;
import static android.content.pm.PackageManager.FEATURE_CAMERA;
import static android.content.pm.PackageManager.FEATURE_CAMERA_FLASH;
import static android.content.pm.PackageManager.FEATURE_CAMERA_FRONT;
import static android.content.pm.PackageManager.FEATURE_LOCATION_GPS;
import static android.content.pm.PackageManager.FEATURE_LOCATION_NETWORK;
import static android.content.pm.PackageManager.FEATURE_NFC;
import static android.content.pm.PackageManager.FEATURE_SENSOR_ACCELEROMETER;
import static android.content.pm.PackageManager.FEATURE_SENSOR_BAROMETER;
import static android.content.pm.PackageManager.FEATURE_SENSOR_COMPASS;
import static android.content.pm.PackageManager.FEATURE_SENSOR_GYROSCOPE;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.sdk.R;

import info.HardwareInfo;
import info.ScreenInfo;
import info.SensorsInfo;

public class BuildInfoProvider implements Collector<HardwareInfo> {

    private final Context context;

    public BuildInfoProvider(final Context context) {
        this.context = context;
    }

    /**
     * Each flag is hasSystemFeature for the matching constant, so it tells whether the device
     * declares the feature, not whether the feature is working at the moment.
     */
    private SensorsInfo buildSensorsInfo() {
        PackageManager packageManager = context.getPackageManager();
        return new SensorsInfo.Builder()
                .setHasNfc(packageManager.hasSystemFeature(FEATURE_NFC))
                .setHasBluetooth(packageManager.hasSystemFeature(FEATURE_BLUETOOTH))
                .setHasAccelerometer(packageManager.hasSystemFeature(FEATURE_SENSOR_ACCELEROMETER))
                .setHasBarometer(packageManager.hasSystemFeature(FEATURE_SENSOR_BAROMETER))
                .setHasCompass(packageManager.hasSystemFeature(FEATURE_SENSOR_COMPASS))
                .setHasGyroscope(packageManager.hasSystemFeature(FEATURE_SENSOR_GYROSCOPE))
                .setHasCamera(packageManager.hasSystemFeature(FEATURE_CAMERA))
                .setHasFrontCamera(packageManager.hasSystemFeature(FEATURE_CAMERA_FRONT))
                .setHasFlash(packageManager.hasSystemFeature(FEATURE_CAMERA_FLASH))
                .setHasGps(packageManager.hasSystemFeature(FEATURE_LOCATION_GPS))
                .setHasNetworkLoc(packageManager.hasSystemFeature(FEATURE_LOCATION_NETWORK))
                .build();
    }

    /**
     * Retrieves screen properties.
     */
    private ScreenInfo buildScreenInfo() {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        final Point size = new Point();
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        // From API 17, getRealSize gives the full panel in pixels. Older levels only have getSize,
        // which leaves out system decoration such as the navigation bar, so width and height can
        // come out smaller there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }

        int density = displayMetrics.densityDpi;
        // Pixels divided by the density scale gives dp, truncated by the cast; for example, 1080
        // px at density 3.0 gives 360.
        int widthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);
        int heightDp = (int) (displayMetrics.heightPixels / displayMetrics.density);
        int width = size.x;
        int height = size.y;
        // Each ratio divides pixels from size by the physical dots per inch from DisplayMetrics,
        // which gives inches.
        double diagonalInches =
                Math.sqrt(Math.pow(((double) width / displayMetrics.xdpi), 2.0) + Math.pow(((double) height / displayMetrics.ydpi), 2.0));

        // These three values come from the app's resources, so each is the variant the system
        // resolves for the current configuration, not a measurement.
        String sizeQualifier = context.getResources().getString(R.string.size_qualifier);
        String dpiQualifier = context.getResources().getString(R.string.dpi_qualifier);
        String screenClass = context.getResources().getString(R.string.screen_width_class);

        // widthDp and heightDp fill the widthDpi and heightDpi slots, while width and height are
        // the raw pixels from size.
        return new ScreenInfo.Builder()
                .setDensity(density)
                .setWidthDpi(widthDp)
                .setHeightDpi(heightDp)
                .setWidth(width)
                .setHeight(height)
                .setSizeQualifier(sizeQualifier)
                .setDpiQualifier(dpiQualifier)
                .setScreenClass(screenClass)
                .setDiagInches(diagonalInches)
                .build();
    }

    @Override
    public HardwareInfo collect() {
        SensorsInfo sensorsInfo = buildSensorsInfo();
        ScreenInfo screenInfo = buildScreenInfo();
        return new HardwareInfo(sensorsInfo, screenInfo);
    }
}
