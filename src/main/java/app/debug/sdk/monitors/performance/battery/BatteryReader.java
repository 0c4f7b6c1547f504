package app.debug.sdk.monitors.performance.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.cyrarix.sdk.monitors.performance.model.BatteryData;

import app.util.MathUtils;

/**
 * Reads the battery state from the sticky ACTION_BATTERY_CHANGED broadcast; gives null when the
 * system has not sent one yet.
 */
public final class BatteryReader {

    private final Context context;

    public BatteryReader(Context context) {
        this.context = context;
    }

    public BatteryData read() {
        // A null receiver only returns the last sticky broadcast, nothing is registered.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return null;
        }
        // A missing status reads -1 and counts as not charging.
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A missing level counts as 0 and a missing scale as 100; both go to MathUtils.percent.
        return new BatteryData(
                MathUtils.percent(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0),
                        battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100)),
                status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL,
                // The extra is in tenths of a degree.
                battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f
        );
    }
}
