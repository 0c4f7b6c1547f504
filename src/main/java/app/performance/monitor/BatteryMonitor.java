/*
 * Keeps the latest battery reading for the sampler. A poller pushes each new reading through a
 * listener into an atomic slot, and sample() returns whatever is in that slot. start() seeds the
 * slot with a direct read before polling begins, and stop() halts the poller.
 */
package app.performance.monitor;

import android.content.Context;

import com.cyrarix.sdk.monitors.performance.model.BatteryData;

import app.debug.sdk.monitors.performance.battery.BatteryPoller;
import app.debug.sdk.monitors.performance.battery.BatteryReader;
import app.debug.sdk.monitors.performance.observer.Listener;
import app.debug.sdk.monitors.performance.observer.Poller;

import java.util.concurrent.atomic.AtomicReference;

public class BatteryMonitor implements MetricSource<BatteryData> {

    private final BatteryReader batteryReader;
    private final Poller<BatteryData> batteryPoller;
    /**
     * Written by the listener and by start(), read by sample(); stays null until start() runs.
     */
    private final AtomicReference<BatteryData> latestBattery = new AtomicReference<>();

    public BatteryMonitor(Context context) {
        batteryReader = new BatteryReader(context);
        // Instance field initializers run before this constructor body, so listener is already set
        // here even though it is declared below.
        batteryPoller = new BatteryPoller(context, listener, batteryReader);
    }

    private final Listener<BatteryData> listener = new Listener<BatteryData>() {
        @Override
        public void update(BatteryData batteryData) {
            latestBattery.set(batteryData);
        }
    };

    @Override
    public BatteryData sample() {
        return latestBattery.get();
    }

    @Override
    public BatteryData defaultValue() {
        return batteryReader.read();
    }

    void start() {
        // We ensure that we get initial battery state.
        latestBattery.set(batteryReader.read());
        batteryPoller.start();
    }

    void stop() {
        batteryPoller.stop();
    }
}
